/*
 * A TransferBase of type 2 holding a selection flag set at construction, with peer given a fresh
 * time-based TransferId per instance.
 */
package com.soldetra.soldetra.ui.entity.transfer;

import com.soldetra.soldetra.sharefiles.model.TransferId;

/**
 * 封装共享文件数据
 */
public class ShareTransfer extends TransferBase {
	private boolean selected;//选择框

	private TransferId peer = TransferId.createByTime();

	public ShareTransfer(int from, boolean selected) {
		super(2, from);
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

}
