/*
 * Base for transfer items holding a type code and a from code, both fixed by the package-private
 * constructor; equals here is identity only.
 */
package com.soldetra.soldetra.ui.entity.transfer;

public abstract class TransferBase {
	private int mType;
	private int mFrom;

	TransferBase(int type, int from) {
		mType = type;
		mFrom = from;
	}

	public int getType() {
		return mType;
	}

	public int getFrom() {
		return mFrom;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else
			return obj == this;
	}
}
