// Place list for the suggestion search stand-in: well-known places in 成都 with rough coordinates.
package com.baidu.mapapi.search.sug;

final class Places {
    static final String CITY = "成都";
    static final String[] NAMES = {
            "天府广场", "春熙路", "太古里", "宽窄巷子", "武侯祠", "锦里", "杜甫草堂", "青羊宫",
            "文殊院", "成都站", "成都东站", "四川大学望江校区", "环球中心", "成都大熊猫繁育研究基地",
            "成都双流国际机场"};
    // Latitude and longitude of each name above, in the same order.
    static final double[][] POINTS = {
            {30.6574, 104.0657}, {30.6557, 104.0810}, {30.6544, 104.0843}, {30.6697, 104.0555},
            {30.6464, 104.0479}, {30.6452, 104.0502}, {30.6601, 104.0286}, {30.6627, 104.0430},
            {30.6746, 104.0719}, {30.6966, 104.0733}, {30.6296, 104.1411}, {30.6307, 104.0835},
            {30.5710, 104.0636}, {30.7330, 104.1459}, {30.5785, 103.9471}};

    private Places() {
    }
}
