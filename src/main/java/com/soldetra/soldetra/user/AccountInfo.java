/*
 * Holds one saved account's id and its decrypted phone, as filled in by
 * UserManager.listLocalAccounts.
 */
package com.soldetra.soldetra.user;

public class AccountInfo {
	private int id = 0;
	private String phone = "";
	private String email = "";

	public AccountInfo(int accountId) {
		this.id = accountId;
	}

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String value) {
		phone = value;
	}
}
