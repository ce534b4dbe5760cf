package com.cs.dynamictheme.common;

/**
 * 在这里定义所引用的资源ID。
 *
 */
public final class R {
    public static final class layout {
        public static final int preview_layout=0x7f030004;
    }
    
    public static final class drawable {
        public static final int indicator_selected=0x7f0200b6;
        public static final int indicator_unselected=0x7f0200b7;
        public static final int logo_loading_bg=0x7f0200c3;
        public static final int logo_loading_mask=0x7f0200c4;
        public static final int loading_ad=0x7f0200c1;
        public static final int loading_ad_mask=0x7f0200c2;
        public static final int phone_bg=0x7f0200df;
    }
    
    public static final class id {
        public static final int preview=0x7f090023;
        public static final int launcher_workspace=0x7f090024;
        public static final int indicator=0x7f090025;
    }
    
    public static final class dimen {
    	public static final int indicator_size=0x7f080013;
    	public static final int launcher_img_width=0x7f080015;
    	public static final int launcher_img_height=0x7f080014;
    }
}
