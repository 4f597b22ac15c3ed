package com.org.telefondatalite.blsetting;

/**
 * Номер и имя из журнала звонков, контактов или сообщений.
 */
public class LogIncall {
	/**
	 * Both fields start empty rather than null, so blank padding entries can be read without null
	 * checks.
	 */
	public String number = "";
	public String name = "";
}
