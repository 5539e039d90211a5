/*
 * Lazily created singleton that strips tel URI prefixes and country codes from phone numbers,
 * delegating each step to ContactCompatibilityManagement or CCUtils.
 */
package lte.trunk.tapp.sdk.sms.utils;

import lte.trunk.tapp.sdk.dc.contacts.ContactCompatibilityManagement;
import lte.trunk.tms.utils.CCUtils;

public class NumberProcessorManager {

	private static NumberProcessorManager sNumberProcessorManager = null;

	private NumberProcessorManager() {
	}

	public static NumberProcessorManager getInstance() {
		if (sNumberProcessorManager == null) {
			synchronized (NumberProcessorManager.class) {
				if (sNumberProcessorManager == null) {
					sNumberProcessorManager = new NumberProcessorManager();
				}
			}
		}

		return sNumberProcessorManager;
	}

	/**
	 * Removes the tel URI first and the country code second; a null array stays null through both
	 * steps.
	 */
	public String[] rmvPrefixFromNumbers(String[] numbers) {
		String[] ret = rmvTelUriFromNumbers(numbers);
		return rmvCountryCodeFromNumbers(ret);
	}

	/**
	 * Returns a new array of the same length with each element passed to CCUtils on its own; null
	 * input returns null.
	 */
	public String[] rmvCountryCodeFromNumbers(String[] numbers) {
		String[] ret = null;

		if (null != numbers) {
			ret = new String[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				ret[i] = CCUtils.getNumberWithoutCountryCode(numbers[i]);
			}
		}

		return ret;
	}

	public String[] rmvTelUriFromNumbers(String[] numbers) {
		String[] ret = null;

		if (null != numbers) {
			ret = new String[numbers.length];
			// One ContactCompatibilityManagement instance is created per call and reused for every
			// element.
			ContactCompatibilityManagement contactCompatibilityManagement = new ContactCompatibilityManagement();
			for (int i = 0; i < numbers.length; i++) {
				ret[i] = contactCompatibilityManagement
						.removeTelUri(numbers[i]);
			}
		}

		return ret;
	}

	/**
	 * Runs the two steps in the reverse order of rmvPrefixFromNumbers: country code first, then
	 * tel URI.
	 */
	public String rmvTelUriAndCountryCode(String number) {
		String ret = null;

		if (null != number) {
			ContactCompatibilityManagement contactCompatibilityManagement = new ContactCompatibilityManagement();
			ret = CCUtils.getNumberWithoutCountryCode(number);
			ret = contactCompatibilityManagement.removeTelUri(ret);
		}

		return ret;
	}
}
