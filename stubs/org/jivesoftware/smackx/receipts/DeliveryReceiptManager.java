package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Smack's XEP-0184 message delivery receipts (org.jivesoftware.smackx.receipts, absent from
 * Smack 3.2.1, which the app uses), written on Smack 3.2.1 API with the members the app calls.
 * A message given addDeliveryReceiptRequest carries {@code <request xmlns='urn:xmpp:receipts'/>}; once
 * enableAutoReceipts is called the manager answers every such request that arrives with
 * {@code <received xmlns='urn:xmpp:receipts' id='<packet id>'/>}, and it tells its listeners of every receipt.
 */
public class DeliveryReceiptManager implements PacketListener {
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

    static {
        ProviderManager.getInstance().addExtensionProvider("request", NAMESPACE, new Receipt(null, null));
        ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, new Receipt(null, null));
    }

    private final Connection connection;
    private boolean autoReceipts = false;
    private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        connection.addPacketListener(this, new PacketExtensionFilter(NAMESPACE));
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** Asks the receiver of this packet for a receipt. */
    public static void addDeliveryReceiptRequest(Packet packet) {
        packet.addExtension(new Receipt("request", null));
    }

    public void enableAutoReceipts() {
        autoReceipts = true;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.add(listener);
    }

    public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.remove(listener);
    }

    public void processPacket(Packet packet) {
        PacketExtension received = packet.getExtension("received", NAMESPACE);
        if (received instanceof Receipt) {
            for (ReceiptReceivedListener listener : listeners) {
                listener.onReceiptReceived(packet.getFrom(), packet.getTo(), ((Receipt) received).id);
            }
        }
        if (autoReceipts && packet.getExtension("request", NAMESPACE) != null && packet.getFrom() != null
                && packet.getPacketID() != null && connection.isConnected()) {
            Message ack = new Message(packet.getFrom(), Message.Type.normal);
            ack.addExtension(new Receipt("received", packet.getPacketID()));
            connection.sendPacket(ack);
        }
    }

    /** The request and received elements, and their parser. */
    static class Receipt implements PacketExtension, PacketExtensionProvider {
        final String element;
        final String id;

        Receipt(String element, String id) {
            this.element = element;
            this.id = id;
        }

        public String getElementName() {
            return element;
        }

        public String getNamespace() {
            return NAMESPACE;
        }

        public String toXML() {
            return "<" + element + " xmlns='" + NAMESPACE + "'"
                    + (id == null ? "" : " id='" + StringUtils.escapeForXML(id) + "'") + "/>";
        }

        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            Receipt receipt = new Receipt(parser.getName(), parser.getAttributeValue("", "id"));
            while (parser.getEventType() != XmlPullParser.END_TAG || !receipt.element.equals(parser.getName())) {
                parser.next();
            }
            return receipt;
        }
    }
}
