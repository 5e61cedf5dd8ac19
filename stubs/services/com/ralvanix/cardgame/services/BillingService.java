/*
 * Stand-in for the store's in-app billing service (Google Play billing), which cannot be had here.
 * Every purchase is answered unpaid, unless a test has called payNextPurchase() just before.
 */
package com.ralvanix.cardgame.services;

import com.ralvanix.cardgame.utils.LogUtils;

import java.util.UUID;

public class BillingService {
	public interface PurchaseListener {
		/** order_id and purchase_token are null when not paid. */
		public void purchaseFinished(boolean paid, String product_id, String order_id, String purchase_token,
				String payload);
	}

	private static BillingService _instance = null;
	private boolean pay_next = false;

	public static BillingService getInstance() {
		if (_instance == null) _instance = new BillingService();
		return _instance;
	}

	public static void dispose() {
		_instance = null;
	}

	/** Tests only: the next purchase is answered paid. */
	public void payNextPurchase() {
		pay_next = true;
	}

	public void purchase(String product_id, String payload, PurchaseListener listener) {
		boolean paid = pay_next;
		pay_next = false;
		LogUtils.out("[billing] purchase " + product_id + (paid ? ": paid" : ": not paid"));
		if (paid) {
			listener.purchaseFinished(true, product_id, "stand-in." + System.currentTimeMillis(),
					UUID.randomUUID().toString(), payload);
		} else {
			listener.purchaseFinished(false, product_id, null, null, payload);
		}
	}
}
