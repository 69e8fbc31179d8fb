/*
 * Immutable pair made of a hamburger-menu row's label and its link target, both set once in the
 * constructor.
 */
package com.zenlanex.chain.tac03449;

/**
 * ハンバーガーメニューの1行（表示名とリンク先）
 */
public class HamburgerMenuName {
    private String menuName;
    private String menuUrl;

    public HamburgerMenuName(String menuName, String menuUrl) {
        this.menuName = menuName;
        this.menuUrl = menuUrl;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }
}
