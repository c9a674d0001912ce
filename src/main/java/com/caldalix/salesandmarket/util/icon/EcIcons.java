/*
 * Maps named icons to glyph characters of an icon font and exposes them through the Iconify Icon
 * interface. Iconify looks a glyph up by the string from key() and draws the char from
 * character(). Each constant stores its glyph once, in the constructor, so adding an icon only
 * takes a new constant with its font character.
 */
package com.caldalix.salesandmarket.util.icon;

import com.joanzapata.iconify.Icon;

/**
 * iconfont
 */

public enum EcIcons implements Icon {
    icon_pinglun('\ue6ad'),
    icon_line('\ue679'),
    icon_paused('\ue668'),
    icon_play('\ue618'),
    icon_play_solid('\ue606'),
    icon_take_note('\ue601'),
    icon_balance_payment('\ue653'),
    icon_alipay('\ue665'),
    icon_weixin_payment('\ue611'),
    icon_checked('\ue62f'),
    icon_unchecked('\ue741'),
    icon_back('\ue614'),
    icon_delete('\ue62e'),
    icon_message('\ue605'),
    icon_setting('\ue619'),
    icon_coins('\ue61c'),
    icon_order('\ue602'),
    icon_favorite('\ue65d'),
    icon_bookshelf('\ue603'),
    icon_note('\ue60d'),
    icon_camera('\ue61a'),
    icon_clock('\ue60e'),
    icon_colorful_books('\ue604'),
    icon_next('\ue612'),
    icon_previous('\ue61f'),
    icon_close('\ue620'),
    icon_play_triangle('\ue769'),
    icon_folder('\ue7e0'),
    icon_contact_customer_service('\ue607'),
    icon_share('\ue64e'),
    icon_download('\ue637');

    private char character;

    EcIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Derives the key from the constant name, so icon_play_solid becomes icon-play-solid.
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }

}
