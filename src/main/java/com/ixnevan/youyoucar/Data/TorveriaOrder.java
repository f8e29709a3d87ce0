/*
 * Order bean that sends a token and a package name, and parses its reply through the shared
 * UUPayBean path unchanged.
 */
package com.ixnevan.youyoucar.Data;

import com.torveria.lzclib.Helper.RequestParams;

public class TorveriaOrder extends UUPayBean{

	private String invoiceNumber;

    @Override
    public Object resolveData(Object data) throws Exception {
        return super.resolveData(data);
    }


    @Override
    public RequestParams SetParams(RequestParams params, int type, String... value) throws Exception {
        // value needs two entries, the token and then the package name; fewer throws
        // ArrayIndexOutOfBoundsException.
        params.put("token",value[0]);
        params.put("package_name",value[1]);
        return params;
    }
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
