package cn.dratalia.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * 到IM服务器的连接：构造时连接，auth 登陆，message 发送聊天消息（附回执请求）。
 * 不用TLS和SASL（Android上没有javax.security.sasl），以 jabber:iq:auth 登陆。
 */
public class XMPP {
	public XMPPConnection connection = null;
	// setPresence: 0 在线 1 Q我吧 2 忙碌 3 离开 4 隐身 5 离线
	private static final Presence.Mode[] modes = {Presence.Mode.available, Presence.Mode.chat, Presence.Mode.dnd, Presence.Mode.away, Presence.Mode.xa};
	public XMPP(String server, int port) {
		ConnectionConfiguration config = new ConnectionConfiguration(server, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public boolean auth(String user, String password) {
		try {
			connection.login(user, password);
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	// 发送聊天消息，packetId 为聊天Id，to 为对方IM用户Id
	public boolean message(String packetId, String to, String body) {
		if(connection == null || !connection.isConnected()) {
			return false;
		}
		Message message = new Message(to + "@" + connection.getServiceName(), Message.Type.chat);
		message.setPacketID(packetId);
		message.setBody(body);
		DeliveryReceiptManager.addDeliveryReceiptRequest(message);
		try {
			connection.sendPacket(message);
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public void setPresence(int code) {
		if(connection == null || !connection.isConnected()) {
			return;
		}
		Presence presence = new Presence(code == 5 ? Presence.Type.unavailable : Presence.Type.available);
		if(code >= 0 && code < modes.length) {
			presence.setMode(modes[code]);
		}
		connection.sendPacket(presence);
	}
	public void disconnect() {
		if(connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
