// SCM common library replacement: 商品来源.
package kd.scm.common.enums;

public enum ProductSourceEnum {
    PRODUCTSOURCE_JD("3");

    private final String val;

    ProductSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
