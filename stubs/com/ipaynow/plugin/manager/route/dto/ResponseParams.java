// Stand-in for the ipaynow plugin's pay result: respCode 00 paid, 01 failed, 02 cancelled, 03 unknown.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
}
