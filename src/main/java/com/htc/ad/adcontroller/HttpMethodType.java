package com.htc.ad.adcontroller;

/**
 * valueOf-based lookup. fromName throws on any name other than these three.
 */
enum HttpMethodType {
	METHOD_TYPE_UNKNOWN,
	HTTPS_GET,
	HTTPS_POST;

	/**
	 * Takes the constant name and throws IllegalArgumentException for unknown names.
	 */
	public static HttpMethodType fromName(final String name) {
		return Enum.valueOf(HttpMethodType.class, name);
	}

	/**
	 * Copy values http method type [].
	 *
	 * @return the http method type []
	 */
	public static HttpMethodType[] copyValues() {
		return (values().clone());
	}

}
