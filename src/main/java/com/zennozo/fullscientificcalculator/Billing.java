/*
 * Gathers static billing constants (a request code, public key, request token and product SKU) in
 * a class that can't be instantiated.
 */
package com.zennozo.fullscientificcalculator;

public class Billing {
	private Billing(){
	}
	final static int RC_REQUEST = 1337;
	final static String ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	//DEFINITIONS
	final static String REQUEST_TOKEN ="YOUR_REQUEST_TOKEN";
	//*PRODUCTS
	final static String SKU_PREMIUM = "fsc_premium";

}
