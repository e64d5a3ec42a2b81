/*
 * A TransferBase with type 3 and from 3 that carries a numeric code and message text, both fixed
 * at construction.
 */
package com.soldetra.soldetra.ui.entity.transfer;

public class MessageTransfer extends TransferBase {
	private int code;
	private String message;

	public MessageTransfer(int code, String message) {
		super(3, 3);
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
        return code;
    }

}
