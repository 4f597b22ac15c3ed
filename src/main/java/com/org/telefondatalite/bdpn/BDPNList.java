/*
 * Plain holder for a number, an operator string and the int logotip; the no-argument constructor
 * gives empty strings and 0.
 */
package com.org.telefondatalite.bdpn;

public class BDPNList {
	public String number;
	public String operator;
	public int  logotip;
	
	  public BDPNList()	{
		  number="";
		  operator="";
		  logotip=0;
	  }
	  
	  public BDPNList(String _number,String _operator,int _logotip)	{
		  number=_number;
		  operator=_operator;
		  logotip=_logotip;
	  }
	
}
