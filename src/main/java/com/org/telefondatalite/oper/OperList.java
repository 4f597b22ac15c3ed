package com.org.telefondatalite.oper;

/**
 * Номер, имя, оператор и логотип оператора для списка операторов.
 */
public class OperList {
	public String number = "";
	public String name = "";
	public String operator = "";
	/**
	 * Logo number; its drawable is named i plus this value.
	 */
	public int logotip = 0;
}
