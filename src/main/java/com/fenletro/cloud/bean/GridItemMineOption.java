package com.fenletro.cloud.bean;

/**
 * A cell of the Mine page's grid: type "normal" (an option), "line" (a separator) or "empty".
 */
public class GridItemMineOption {
    public String type;
    public String textKey;
    public String iconName;

    public GridItemMineOption(String type, String textKey, String iconName) {
        this.type = type;
        this.textKey = textKey;
        this.iconName = iconName;
    }
}
