// Invoice cloud stand-in: the answer of the invoice check for one invoice.
package kd.scm.common.invcloud.bean;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class ValidateInvocieRespParam {

    private final String invoiceNo;
    private final DynamicObject invoice;
    private final String msg;

    /** invoice is the cloud's record, or null when the check failed for msg. */
    public ValidateInvocieRespParam(String invoiceNo, DynamicObject invoice, String msg) {
        this.invoiceNo = invoiceNo;
        this.invoice = invoice;
        this.msg = msg;
    }

    public boolean isPass() {
        return invoice != null;
    }

    public String getMsg() {
        return msg;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceCode() {
        return invoice.getString("invoicecode");
    }

    public String getSerialNo() {
        return invoice.getString("serialno");
    }

    public String getCheckCode() {
        return invoice.getString("checkcode");
    }

    public String getBuyerName() {
        return invoice.getString("buyername");
    }

    public String getSalerName() {
        return invoice.getString("salername");
    }

    public BigDecimal getTotalAmount() {
        return invoice.getBigDecimal("totalamount");
    }

    public BigDecimal getInvoiceAmount() {
        return invoice.getBigDecimal("invoiceamount");
    }

    public BigDecimal getTotalTaxAmount() {
        return invoice.getBigDecimal("totaltaxamount");
    }
}
