/*
 * Payment-order bean that sends a token, invoice number, invoice description and package name, and
 * holds orderString, which is empty until set.
 */
package com.ixnevan.youyoucar.Data;

import com.torveria.lzclib.Helper.RequestParams;

public class ZhiFuBaoOrder extends UUPayBean{
	
	private String orderString="";

    @Override
    public Object resolveData(Object data) throws Exception {
        return super.resolveData(data);
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... value) throws Exception {
        // value needs four entries in that order; fewer throws ArrayIndexOutOfBoundsException.
        params.put("token",value[0]);
        params.put("invoiceNumber",value[1]);
        params.put("invoiceDescription",value[2]);
        params.put("package_name",value[3]);
        return params;
    }

    public String getOrderString() {
		return orderString;
	}

	public void setOrderString(String orderString) {
		this.orderString = orderString;
	}
}
