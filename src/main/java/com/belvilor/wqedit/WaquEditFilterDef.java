/*
 * Holds the numeric filter, catalog and transition ids, the string parameter keys and the
 * parameter type codes that the editor uses, together with small helpers built on them. Two of the
 * helpers return fixed id lists for callers to present. Two others allocate an empty
 * WaquEditFilterDesc or WaquEditFilterParamDef, let a native call fill it in place, and return it
 * only when that call reports success, else null. The class keeps no state of its own, so every
 * helper can be called at any time and in any order.
 */
package com.belvilor.wqedit;

import java.util.ArrayList;

public class WaquEditFilterDef {

    /**
     * Plain field holder that nativeGetFilterDesc fills in place; a fresh instance is created for
     * each lookup, so callers never share one.
     */
    public static class WaquEditFilterDesc {
        public int    filterId;    // 滤镜Id
        public int    catalog;     // 滤镜分类：美颜、滤镜
        public int    minVer;      // 该滤镜最小支持SDK版本，当某个滤镜不支持当前SDK时，可给予用户提示
        public String coverPath;   // 封面路径
        public String name_zh_ch;  // 滤镜中文名称
    }

    /**
     * Field holder filled by nativeGetFilterParamDef. It has one min/max/default group per value
     * kind, and paramType says which group applies.
     */
    public static class  WaquEditFilterParamDef {
        /**
         * Its codes 1 to 4 equal FILTER_PARAM_TYPE_INT, _FLOAT, _BOOL and _STRING further down, so
         * compare against those constants instead of bare numbers.
         */
        public int     paramType;    // 1: int, 2: float, 3: bool, 4: string

        /**
         * Integer range and default, read when paramType is 1.
         */
        public int     intMin;
        public int     intMax;
        public int     intDef;

        /**
         * Float range and default, read when paramType is 2.
         */
        public float   fltMin;
        public float   fltMax;
        public float   fltDef;

        /**
         * Boolean and string params carry only a default, with no range.
         */
        public boolean boolDef;
        public String  strDef;

        public String paramName_en;
        public String paramName_zh_cn;
    }

    /**
     * Each catalog value sets a different single bit (0x0001, 0x0002, 0x0004, 0x0008, 0x0010,
     * 0x0100), so the values never overlap and a catalog can be tested with a bitwise AND.
     */
    public static final int FILTER_CATALOG_BEAUFY        = 0x0001; // 美颜
    public static final int FILTER_CATALOG_COLOR         = 0x0002; // 滤镜
    public static final int FILTER_CATALOG_SHAPE_CHANGE  = 0x0004; // 形状变换
    public static final int FILTER_CATALOG_SPLIT_SCREEN  = 0x0008; // 分屏
    public static final int FILTER_CATALOG_AR            = 0x0010; // ai识别
    public static final int FILTER_CATALOG_TRANSITION    = 0x0100; // 视频转场效果

    /**
     * NONE (0) and ORIGIN (1) are separate ids: one means no filter and the other the unaltered
     * picture.
     */
    public  static final int FILTER_ID_NONE          = 0;   // 无

    public  static final int FILTER_ID_ORIGIN        = 1;   // 原图
    /**
     * The colour filters take the unbroken range 201 to 220; SUMMER (200) sits just below it and
     * is declared further down.
     */
    public  static final int FILTER_ID_SWEET         = 201; // 甜美
    public  static final int FILTER_ID_HONEY_POMELO  = 202; // 蜂蜜柚
    public  static final int FILTER_ID_1977          = 203; // 1977
    public  static final int FILTER_ID_SNOW          = 204; // 雪景
    public  static final int FILTER_ID_WARM_SUN      = 205; // 暖阳
    public  static final int FILTER_ID_WARM_TEA      = 206; // 暖茶
    public  static final int FILTER_ID_LOMO          = 207; // LOMO
    public  static final int FILTER_ID_DUNE          = 208; // 荒漠
    public  static final int FILTER_ID_LIGHT_WINE    = 209; // 淡酒
    public  static final int FILTER_ID_CHARM         = 210; // 迷人
    public  static final int FILTER_ID_FILM          = 211; // 胶片
    public  static final int FILTER_ID_BLACK_WHITE   = 212; // 黑白
    public  static final int FILTER_ID_MOONLIGHT     = 213; // 月光
    public  static final int FILTER_ID_CINNABRA      = 214; // 绯红
    public  static final int FILTER_ID_FRESH         = 215; // 清新
    public  static final int FILTER_ID_SUNSET        = 216; // 日落
    public  static final int FILTER_ID_COLOR_SPACE   = 217; // 色彩空间
    public  static final int FILTER_ID_MONO          = 218; // 单色调
    public  static final int FILTER_ID_HAZE          = 219; // 烟雾
    public  static final int FILTER_ID_RGB_SHIFT     = 220; // RGB偏移

    public  static final int FILTER_ID_SUMMER        = 200; // 夏日
    /**
     * 101 stands apart from every other id range in this class.
     */
    public  static final int FILTER_ID_BLUR          = 101; // 美颜

    /**
     * Split-screen ids run 400 to 402, one per grid size.
     */
    public  static final int FILTER_ID_SPLIT_SCREEN_2x2 = 400; // 分屏2*2
    public  static final int FILTER_ID_SPLIT_SCREEN_3x3 = 401; // 分屏3*3
    public  static final int FILTER_ID_SPLIT_SCREEN_4x4 = 402; // 分屏4*4

    /**
     * Shape-change ids run 300 to 302; all three also appear at the end of the share-baby list.
     */
    public static final int FILTER_ID_BULGE_DISTORTION  = 300; // 哈哈镜(鼓包)
    public static final int FILTER_ID_SPHERE_REFRACTION = 301; // 球面折射
    public static final int FILTER_ID_BADTV             = 302; // BadTV

    public static final int FILTER_ID_TRANSFORM_2D      = 500;// 2D变换

    public static final int FILTER_ID_SensettimeFx     = 600;

    /**
     * String keys with float values for the 2D transform, the same kind of name that
     * getFilterParamDef takes as paramName.
     */
    public static final String FILTER_PARAM_TRANSFORM_SCALE_X          = "scale_x";           // float
    public static final String FILTER_PARAM_TRANSFORM_SCALE_Y          = "scale_y";           // float
    public static final String FILTER_PARAM_TRANSFORM_ROTATION_ANGLE   = "rotation_angle";    // float
    public static final String FILTER_PARAM_TRANSFORM_TRANSLATION_X    = "translation_x";     // float
    public static final String FILTER_PARAM_TRANSFORM_TRANSLATION_Y    = "translation_y";     // float
    public static final String FILTER_PARAM_TRANSFORM_ANCHOR_X         = "anchor_x";          // float
    public static final String FILTER_PARAM_TRANSFORM_ANCHOR_Y         = "anchor_y";          // float

    /**
     * Keys whose value types are noted on each line: one string path, three floats in 0 to 1, and
     * four ints.
     */
    public static final String WAQU_SENSETIME_AR_PARAM_ID_STICKER_PATH = "sticker_path";//String
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SHRINK_JAW   = "shrink_jaw";  //float 0 - 1
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SHRINK_FACE  = "shrink_face"; //float 0 - 1
    public static final String WAQU_SENSETIME_AR_PARAM_ID_ENLARGE_EYE  = "enlarge_eye"; //float 0 - 1
    /**
     * The value is a string flag, "1" to enable and "0" to disable.
     */
    public static final String WAQU_SENSETIME_AR_PARAM_ID_USED_BEAUTY  = "used_beauty"; //int, 是否使用离线美颜功能: "1":是，"0":否
    public static final String WAQU_SENSETIME_AR_PARAM_ID_WHITEN       = "whiten"     ; //int 0-5
    public static final String WAQU_SENSETIME_AR_PARAM_ID_REDDEN       = "redden"     ; //int 0-5
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SMOOTH       = "smooth"     ; //int 0-5


    /**
     * Type codes matching the legend on WaquEditFilterParamDef.paramType.
     */
    public static final int FILTER_PARAM_TYPE_INT       = 1;
    public static final int FILTER_PARAM_TYPE_FLOAT     = 2;
    public static final int FILTER_PARAM_TYPE_BOOL      = 3;
    public static final int FILTER_PARAM_TYPE_STRING    = 4;

    /*
        ==========================================================
                                  视频转场
        ==========================================================
    */
    public static final int FILTER_ID_TRANS_VIDEOFADE           = 10000; // 淡入淡出
    /**
     * Transition ids run without gaps from 10000 to 10007, well above every other filter id.
     */
    public static final int FILTER_ID_TRANS_PUSH_LEFTTORIGHT    = 10001; // 左推
    public static final int FILTER_ID_TRANS_PUSH_RIGHTTOLEFT    = 10002; // 右推
    public static final int FILTER_ID_TRANS_PUSH_TOPTOBOTTOM    = 10003; // 上推
    public static final int FILTER_ID_TRANS_PUSH_BOTTOMTOTOP    = 10004; // 下推
    public static final int FILTER_ID_TRANS_WIPE_DISSOLVE       = 10005; // 溶解
    public static final int FILTER_ID_TRANS_WIPE_LOUVER         = 10006; // 百叶窗
    public static final int FILTER_ID_TRANS_WIPE_STAR           = 10007; // 星

    /**
     * Builds a new list on each call with all eight transition ids, in ascending order from fade
     * to star. Because the list is never shared, a caller may sort or trim it freely.
     */
    public static ArrayList<Integer> getVideoTransitionIdList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(FILTER_ID_TRANS_VIDEOFADE);
        list.add(FILTER_ID_TRANS_PUSH_LEFTTORIGHT);
        list.add(FILTER_ID_TRANS_PUSH_RIGHTTOLEFT);
        list.add(FILTER_ID_TRANS_PUSH_TOPTOBOTTOM);
        list.add(FILTER_ID_TRANS_PUSH_BOTTOMTOTOP);
        list.add(FILTER_ID_TRANS_WIPE_DISSOLVE);
        list.add(FILTER_ID_TRANS_WIPE_LOUVER);
        list.add(FILTER_ID_TRANS_WIPE_STAR);
        return list;
    }

    /**
     * The Java side allocates the descriptor and passes it down. The native call writes the fields
     * into it and returns whether the id was known, and on false the half-filled object is dropped
     * and null is returned.
     */
    public static WaquEditFilterDesc getFilterDesc(int filterId) {
        WaquEditFilterDesc filterDesc = new WaquEditFilterDesc();
        if(nativeGetFilterDesc(filterId, filterDesc)) {
            return filterDesc;
        }
        return null;
    }
    public static ArrayList getFilterParamList(int filterId) {
        // 未实现
        return new ArrayList();
    }

    /**
     * Works like getFilterDesc but keys on a filter id and a parameter name, returning null when
     * the native side rejects the pair.
     */
    public static WaquEditFilterParamDef getFilterParamDef(int filterId, String paramName) {
        WaquEditFilterParamDef paramDef = new WaquEditFilterParamDef();
        if(nativeGetFilterParamDef(filterId, paramName, paramDef)) {
            return paramDef;
        }
        return null;
    }

    /**
     * 获取用于分享宝宝的滤镜id
     */
    public static ArrayList<Integer> getColorFilterIdListForShareBaby() {
        // Builds a new 24-entry list each time: SUMMER first, then the twenty colour filters 201
        // to 220 in order, then the three shape-change ids 300 to 302. ORIGIN, BLUR, split-screen,
        // transform and the 600 id are left out.
        ArrayList<Integer> list = new ArrayList<>();

        list.add(WaquEditFilterDef.FILTER_ID_SUMMER);
        list.add(WaquEditFilterDef.FILTER_ID_SWEET);
        list.add(WaquEditFilterDef.FILTER_ID_HONEY_POMELO);
        list.add(WaquEditFilterDef.FILTER_ID_1977);
        list.add(WaquEditFilterDef.FILTER_ID_SNOW);
        list.add(WaquEditFilterDef.FILTER_ID_WARM_SUN);
        list.add(WaquEditFilterDef.FILTER_ID_WARM_TEA);
        list.add(WaquEditFilterDef.FILTER_ID_LOMO);
        list.add(WaquEditFilterDef.FILTER_ID_DUNE);
        list.add(WaquEditFilterDef.FILTER_ID_LIGHT_WINE);
        list.add(WaquEditFilterDef.FILTER_ID_CHARM);
        list.add(WaquEditFilterDef.FILTER_ID_FILM);
        list.add(WaquEditFilterDef.FILTER_ID_BLACK_WHITE);
        list.add(WaquEditFilterDef.FILTER_ID_MOONLIGHT);
        list.add(WaquEditFilterDef.FILTER_ID_CINNABRA);
        list.add(WaquEditFilterDef.FILTER_ID_FRESH);
        list.add(WaquEditFilterDef.FILTER_ID_SUNSET);
        list.add(WaquEditFilterDef.FILTER_ID_COLOR_SPACE);
        list.add(WaquEditFilterDef.FILTER_ID_MONO);
        list.add(WaquEditFilterDef.FILTER_ID_HAZE);
        list.add(WaquEditFilterDef.FILTER_ID_RGB_SHIFT);

        list.add(WaquEditFilterDef.FILTER_ID_BULGE_DISTORTION);
        list.add(WaquEditFilterDef.FILTER_ID_SPHERE_REFRACTION);
        list.add(WaquEditFilterDef.FILTER_ID_BADTV);

        return list;
    }

    /**
     * Both natives fill the object passed to them instead of returning one, and their boolean
     * result decides whether the Java wrappers return that object or null.
     */
    private static native boolean nativeGetFilterDesc(int filterId, WaquEditFilterDesc desc);
    private static native boolean nativeGetFilterParamDef(int filterId, String paramName, WaquEditFilterParamDef paramDef);
}
