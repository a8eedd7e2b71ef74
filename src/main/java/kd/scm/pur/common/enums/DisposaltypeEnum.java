package kd.scm.pur.common.enums;

/**
 * 索赔单处理方式
 */
public enum DisposaltypeEnum {
    /** 申诉：生成新版本 */
    Disposaltype1("1"),
    /** 作废 */
    Disposaltype2("2"),
    /** 退回未确认 */
    Disposaltype3("3");

    private final String val;

    DisposaltypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    /** The type with this value, or null when there is none. */
    public static DisposaltypeEnum fromVal(String val) {
        for (DisposaltypeEnum type : values()) {
            if (type.val.equals(val)) {
                return type;
            }
        }
        return null;
    }
}
