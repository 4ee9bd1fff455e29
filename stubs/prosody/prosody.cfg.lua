-- Stand-in config for the app's XMPP server (Setting.imServer:imServerPort): the real prosody from Debian,
-- on loopback only, for the start command and the tests. Started by stubs/prosody/start.sh, which sets
-- BIGXU_PROSODY_DIR (data, log) and BIGXU_PROSODY_PORT.
-- Domain "localhost"; no TLS demanded; plain and legacy (jabber:iq:auth) login; in-band registration open,
-- so the backend stand-in creates each user's IM account at sign-up.
run_as_root = true
data_path = ENV_BIGXU_PROSODY_DIR
certificates = ENV_BIGXU_PROSODY_DIR
log = { info = ENV_BIGXU_PROSODY_DIR .. "/prosody.log" }
modules_enabled = { "roster", "saslauth", "legacyauth", "register", "disco", "offline", "ping" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_BIGXU_PROSODY_PORT) or 5222 }
s2s_ports = { }
VirtualHost "localhost"
