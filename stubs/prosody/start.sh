#!/bin/bash
# Starts prosody (the app's XMPP server, config beside this file) in the background on 127.0.0.1,
# domain "localhost", port $BIGXU_PROSODY_PORT (default 5222), data and log in $BIGXU_PROSODY_DIR
# (default a fresh temp dir). Does nothing if it already runs; waits until it listens.
# Stop it with: kill $(cat "$BIGXU_PROSODY_DIR/prosody.pid")
cd "$(dirname "$0")"
export BIGXU_PROSODY_PORT=${BIGXU_PROSODY_PORT:-5222}
export BIGXU_PROSODY_DIR=${BIGXU_PROSODY_DIR:-${TMPDIR:-/tmp}/bigxu-prosody}
if [ -f "$BIGXU_PROSODY_DIR/prosody.pid" ] && kill -0 "$(cat "$BIGXU_PROSODY_DIR/prosody.pid")" 2>/dev/null; then
  echo "prosody already runs (pid $(cat "$BIGXU_PROSODY_DIR/prosody.pid"))"; exit 0
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)"; exit 1; }
rm -rf "$BIGXU_PROSODY_DIR"; mkdir -p "$BIGXU_PROSODY_DIR"
nohup prosody --config "$PWD/prosody.cfg.lua" > "$BIGXU_PROSODY_DIR/prosody.out" 2>&1 < /dev/null &
echo $! > "$BIGXU_PROSODY_DIR/prosody.pid"
for i in $(seq 50); do
  grep -q "Activated service 'c2s' on \[127" "$BIGXU_PROSODY_DIR/prosody.log" 2>/dev/null && { echo "prosody runs on 127.0.0.1:$BIGXU_PROSODY_PORT (pid $(cat "$BIGXU_PROSODY_DIR/prosody.pid"))"; exit 0; }
  sleep 0.2
done
echo "prosody did not start:"; cat "$BIGXU_PROSODY_DIR/prosody.out" "$BIGXU_PROSODY_DIR/prosody.log" 2>/dev/null; exit 1
