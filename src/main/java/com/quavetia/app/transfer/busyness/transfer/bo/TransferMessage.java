/*
 * Empty base type that MessageText and MessageContacts extend.
 */
package com.quavetia.app.transfer.busyness.transfer.bo;

public class TransferMessage {
}
