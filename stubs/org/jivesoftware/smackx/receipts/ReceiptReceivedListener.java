package org.jivesoftware.smackx.receipts;

/**
 * Stand-in for Smack's XEP-0184 receipt listener (org.jivesoftware.smackx.receipts, absent from Smack 3.2.1):
 * told by DeliveryReceiptManager of each delivery receipt that arrives.
 */
public interface ReceiptReceivedListener {
    /** receiptId is the packet id of the message the receipt confirms. */
    void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
