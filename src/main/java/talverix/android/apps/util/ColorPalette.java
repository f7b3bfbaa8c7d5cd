/*
 * Builds a fixed-size list of opaque ARGB colors and hands them out by index, wrapping around past
 * the end. The constructor copies a caller's palette, forces full alpha and pads with opaque
 * white. blendTowards can later overwrite every entry with a ramp that starts at one color and
 * moves each RGB channel step by step toward white or black. colorAt and textColorFor both read
 * that shared array, and textColorFor picks black or white text by weighted brightness. Static
 * helpers unpack channels and rescale alpha, and static tables hold name strings, preset ints and
 * a string-keyed map of int values filled once when the class loads.
 */
package talverix.android.apps.util;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Utility class to iterate through a generated palette of colors.
 */
public class ColorPalette
{
    /**
     * Entry count, fixed by the constructor and never changed afterwards. It is the length of
     * colors, the divisor that makes colorAt wrap, and the denominator of the per-step fraction in
     * adjustChannel. A size of 0 gives an empty array, and then every colorAt or textColorFor call
     * throws ArithmeticException from the remainder by zero. A negative size fails earlier, when
     * the array is allocated.
     */
    private int size;
    /**
     * Packed colors, one int per entry, with alpha in the top byte and red, green and blue below
     * it. Both the constructor and blendColor OR in 0xff000000, so every stored entry is fully
     * opaque. blendTowards replaces the contents in place, and later colorAt calls see the blended
     * values.
     */
    private int[] colors;

    /**
     * Copies the first size entries of palette and ignores any extra ones. Missing entries become
     * opaque white, so a short or empty palette still fills the whole array. For example, palette
     * {0x336699} with size 3 gives {0xff336699, 0xffffffff, 0xffffffff}. A null palette throws
     * NullPointerException when size is at least 1, because palette.length is read on the first
     * pass. A negative size throws NegativeArraySizeException at the allocation.
     */
    public ColorPalette(int[] palette, int size)
    {
        this.size = size;

        this.colors = new int[size];

        for (int i = 0; i < size; i++)
        {
            // The OR replaces whatever alpha the caller supplied with 0xff. Both 0x00336699 and
            // 0x80336699 are stored as 0xff336699, so a caller cannot store a translucent entry
            // through this constructor.
            if (i < palette.length) this.colors[i] = 0xff000000 | palette[i];
            else                    this.colors[i] = 0xffffffff;
        }
    }

    /**
     * Overwrites every entry, so whatever the constructor stored is lost. Each result depends only
     * on primary, blend and size, so calling it twice with the same arguments gives the same
     * array. Entry 0 is primary with its alpha forced to 0xff, because its step count is zero.
     * blend is read only when size is at least 2, and it then needs three elements for red, green
     * and blue: a shorter array throws ArrayIndexOutOfBoundsException, and a null one throws
     * NullPointerException.
     */
    public void blendTowards(int primary, int[] blend)
    {
        // Each entry is rebuilt from primary instead of from the previous entry, so the total work
        // grows with the square of size. There are size*(size-1)/2 rounds of three adjustChannel
        // calls each. For size 10 that is 45 rounds, or 135 calls.
        for (int i = 0; i < size; i++)
        {
            this.colors[i] = blendColor(i, primary, blend, this.size);
        }
    }

    /**
     * Returns the color that lies step rounds away from color, where each round moves every
     * channel once according to its diff flag. Each lightening round shrinks the gap to 255 by the
     * same fraction, and each darkening round shrinks the value itself by that fraction. Later
     * steps therefore change less than earlier ones. Truncation after each round makes the result
     * a little lower than the exact geometric value would be.
     */
    private static int blendColor(int step, int color, int diff[], int size)
    {
        // Only the low 24 bits of color are used, so any alpha the caller passed in is dropped
        // here and replaced by 0xff when the result is packed.
        int r = red(color);
        int g = green(color);
        int b = blue(color);

        // All three channels move together in each round, and the rounds repeat step times. With
        // step 0 the loop body never runs and diff is never read. That is why the first entry of a
        // palette of size 1 needs no blend array.
        for (int i = 0; i < step; i++)
        {
            r = adjustChannel(r, diff[0], size);
            g = adjustChannel(g, diff[1], size);
            b = adjustChannel(b, diff[2], size);
        }

        // Repacks the channels into ARGB with full alpha. Each mask keeps a channel to 8 bits, so
        // a value outside 0..255 cannot spill into its neighbor's byte. With size at least 2 the
        // channels already stay in range, so the masks change nothing.
        return 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | ((b & 0xff) << 0);
    }

    /**
     * diff 0 moves the channel toward 255 by a fraction of the remaining gap. diff 1 moves it
     * toward 0 by the same fraction of its current value. Any other diff matches no case and
     * returns the channel unchanged, which holds it steady across the whole ramp. The fraction is
     * 1.618033985017358 / size. With size 2 or more it is at most about 0.809, so a channel that
     * starts in 0..255 stays there.
     */
    private static int adjustChannel(int color, int diff, int size)
    {
        switch (diff)
        {
            // The int cast truncates a nonnegative double, which floors it. With size 5 the
            // fraction is about 0.3236. Channel 100 becomes 100 + 155*0.3236 = 150.16, stored as
            // 150, and the next round gives 150 + 105*0.3236 = 183.98, stored as 183. Truncation
            // can stall the climb below 255: from 252 the increment is 3*0.3236 = 0.97, which
            // floors away, so the channel stays 252.
            case 0: color = (int) (color + (255 - color) * 1.618033985017358 / size); break;
            // Darkening shrinks the channel by the same fraction of itself. With size 5, channel
            // 200 becomes 200 - 64.72 = 135.28, stored as 135. Small values do reach 0: channel 1
            // becomes 0.68, which truncates to 0, and 0 then stays 0.
            case 1: color = (int) (color - (color) * 1.618033985017358 / size);  break;
        }

        return color;
    }

    /**
     * The choice uses the perceived brightness of all three channels, weighted 299, 587 and 114
     * per thousand for red, green and blue. A brightness of 128 or more gets black text, anything
     * lower gets white text. For example, 0x808080 gets black text and 0x7f7f7f gets white text.
     */
    public int textColorFor(int index)
    {
        // Goes through colorAt, so the index wraps modulo size, and a negative index or a size of
        // 0 throws here before any brightness is computed.
        int color = colorAt(index);
        // Uses plain int arithmetic. The largest possible sum is 255*1000 = 255000, so nothing
        // overflows, and the division truncates toward zero. Alpha is ignored. Pure red 0xff0000
        // gives 255*299/1000 = 76, so it gets white text. Pure green 0x00ff00 gives 255*587/1000 =
        // 149, so it gets black text.
        int brightness = (red(color) * 299 + green(color) * 587 + blue(color) * 114) / 1000;

        // if the color is lighter then use a dark color, otherwise use a light one.
        return brightness >= 128 ? 0xff000000 : 0xffffffff;
    }

    /**
     * Wraps the index with the remainder operator, so with size 4 an index of 9 reads entry 1. A
     * Java remainder keeps the sign of the dividend: index -1 gives -1 and throws
     * ArrayIndexOutOfBoundsException rather than wrapping to the last entry. A size of 0 throws
     * ArithmeticException.
     */
    public int colorAt(int index)
    {
        return this.colors[index % size];
    }

    /**
     * Shifts the red byte down to the bottom and masks it. The mask matters when alpha is set: an
     * int such as 0xff336699 is negative, and >> fills the top with copies of the sign bit. After
     * masking, red(0xff336699) is 0x33, or 51. The same method works on a bare 24-bit value that
     * has no alpha byte.
     */
    public static int red(int color)
    {
        return (color >> 16) & 0xff;
    }

    /**
     * Same shift-and-mask scheme one byte lower, so green(0xff336699) is 0x66, or 102.
     */
    public static int green(int color)
    {
        return (color >> 8) & 0xff;
    }

    /**
     * The zero shift is a no-op that keeps the three extractors alike; only the mask does the
     * work, so blue(0xff336699) is 0x99, or 153.
     */
    public static int blue(int color)
    {
        return (color >> 0) & 0xff;
    }

    /**
     * Scales the color's existing alpha instead of replacing it, and keeps red, green and blue as
     * they are. An opaque color with factor 0.5 gives 255*0.5 = 127.5, which Math.round turns into
     * 128. A color whose alpha is already 0 stays at 0 for any factor. With a factor between 0 and
     * 1 the new alpha stays within 0..255.
     */
    public static int withAlpha(int color, float alpha)
    {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Eleven display strings. presetColors below also has eleven entries, so one index stays in
     * range for both arrays. Each string here appears as a key in colorsByName, including the two
     * that are not purely digits.
     */
    public static String[] presetNames = new String[]{
            "1505", "396", "3262", "238", "32C", "354", "Yellow C", "639", "266", "286", "226"
    };

    /**
     * Ten strings, one fewer than presetNames, so an index that is valid for presetNames or
     * presetColors can run past this array. "black" has no key in colorsByName, so a lookup of
     * that string there returns null. The other nine strings are keys in that map.
     */
    public static String[] paletteNames = new String[]{
            "360", "321", "178", "1235", "black", "349", "350", "286", "186", "211"
    };

    /**
     * Every value here is a negative int, which means the highest bit of the alpha byte is set.
     * red, green and blue still extract the right bytes because they mask after shifting. The
     * constructor's OR with 0xff000000 would change nothing for these values.
     */
    public static int[] presetColors = new int[]{
            -5303009, -1930462, -8077003, -16741678, -9886565, -2435128, -2221277, -1914578, -14838989, -16755027, -6808174
    };

    /**
     * A raw HashMap, so the int literals are autoboxed to Integer and get returns Object, which
     * needs a cast before use. The requested capacity 940 is rounded up to a 1024-slot table,
     * which resizes past 768 entries under the default load factor of 0.75. The block below makes
     * 944 put calls, so the table grows once to 2048 during class initialization.
     */
    private static HashMap colorsByName = new HashMap(940);
    /**
     * Runs once when the class is first initialized, before any static field is read or any
     * instance is built. The JVM holds its class-initialization lock while this runs, so a thread
     * that touches the class afterwards sees the filled map. An exception thrown here would make
     * the class unusable for the rest of the process.
     */
    static
    {
        // Keys are exact strings, so a lookup must match spacing and letter case. HashMap does not
        // keep insertion order, so iteration will not follow the order of these calls. A put on a
        // key that is already present silently replaces its earlier value.
        colorsByName.put("100", 16051580);
        colorsByName.put("101", 16051527);
        colorsByName.put("102", 16377876);
        colorsByName.put("103", 13020431);
        colorsByName.put("104", 11377420);
        colorsByName.put("105", 8549647);
        colorsByName.put("106", 16246873);
        colorsByName.put("107", 16377126);
        colorsByName.put("108", 16375062);
        colorsByName.put("109", 16373270);
        colorsByName.put("110", 14202129);
        colorsByName.put("111", 11178762);
        colorsByName.put("112", 10060810);
        colorsByName.put("113", 16377179);
        colorsByName.put("114", 16376396);
        colorsByName.put("115", 16375884);
        colorsByName.put("116", 16568598);
        // Keys with the " 2X" suffix are separate strings from their plain forms. "116" and "116
        // 2X" are two entries, and a lookup with a missing or doubled space finds neither.
        colorsByName.put("116 2X", 16233740);
        colorsByName.put("117", 13017100);
        colorsByName.put("118", 11177482);
        colorsByName.put("119", 9008921);
        colorsByName.put("120", 16376447);
        // Four-digit keys are interleaved with three-digit ones. Because the keys are strings and
        // the map is hashed, this ordering has no effect on lookups.
        colorsByName.put("1205", 16246954);
        colorsByName.put("121", 16375920);
        colorsByName.put("1215", 16375948);
        colorsByName.put("122", 16570454);
        colorsByName.put("1225", 16763977);
        colorsByName.put("123", 16762398);
        colorsByName.put("1235", 16561428);
        colorsByName.put("124", 14723599);
        colorsByName.put("1245", 12554508);
        colorsByName.put("125", 11897866);
        colorsByName.put("1255", 10714900);
        colorsByName.put("126", 10715653);
        colorsByName.put("1265", 8151830);
        colorsByName.put("127", 16048775);
        colorsByName.put("128", 16046944);
        colorsByName.put("129", 15913277);
        colorsByName.put("130", 15380239);
        colorsByName.put("130 2X", 14848256);
        colorsByName.put("131", 13013770);
        colorsByName.put("132", 10386442);
        colorsByName.put("133", 7363338);
        colorsByName.put("134", 16767103);
        colorsByName.put("1345", 16766609);
        colorsByName.put("135", 16566627);
        colorsByName.put("1355", 16567943);
        colorsByName.put("136", 16564041);
        colorsByName.put("1365", 16562782);
        colorsByName.put("137", 16556817);
        colorsByName.put("1375", 16358156);
        colorsByName.put("138", 14191618);
        colorsByName.put("1385", 13400578);
        colorsByName.put("139", 11498757);
        colorsByName.put("1395", 10051591);
        colorsByName.put("140", 8018705);
        colorsByName.put("1405", 7030548);
        colorsByName.put("141", 15912552);
        colorsByName.put("142", 15908681);
        colorsByName.put("143", 15708717);
        colorsByName.put("144", 14846981);
        colorsByName.put("145", 13008647);
        colorsByName.put("146", 10382085);
        colorsByName.put("147", 7495206);
        colorsByName.put("148", 16766619);
        colorsByName.put("1485", 16758647);
        colorsByName.put("149", 16567443);
        colorsByName.put("1495", 16750911);
        colorsByName.put("150", 16559446);
        colorsByName.put("1505", 16022528);
        colorsByName.put("151", 16219904);
        colorsByName.put("152", 14513408);
        colorsByName.put("1525", 11883520);
        colorsByName.put("153", 12348682);
        colorsByName.put("1535", 9192448);
        colorsByName.put("154", 10049797);
        colorsByName.put("1545", 4990991);
        colorsByName.put("155", 16047018);
        colorsByName.put("1555", 16367518);
        colorsByName.put("156", 15910540);
        colorsByName.put("1565", 16557431);
        colorsByName.put("157", 15573071);
        colorsByName.put("1575", 16549700);
        colorsByName.put("158", 15234321);
        colorsByName.put("1585", 16345863);
        colorsByName.put("159", 13000709);
        colorsByName.put("1595", 13720325);
        colorsByName.put("160", 10376202);
        colorsByName.put("1605", 10506001);
        colorsByName.put("161", 6502929);
        colorsByName.put("1615", 8666895);
        colorsByName.put("162", 16369322);
        colorsByName.put("1625", 16360844);
        colorsByName.put("163", 16555632);
        colorsByName.put("1635", 16354925);
        colorsByName.put("164", 16547647);
        colorsByName.put("1645", 16347714);
        colorsByName.put("165", 16343810);
        colorsByName.put("165 2X", 15355648);
        colorsByName.put("1655", 16340482);
        colorsByName.put("166", 14506240);
        colorsByName.put("1665", 14503685);
        colorsByName.put("167", 12340999);
        colorsByName.put("1675", 10829583);
        colorsByName.put("168", 7155729);
        colorsByName.put("1685", 8664337);
        colorsByName.put("169", 16366250);
        colorsByName.put("170", 16353650);
        colorsByName.put("171", 16343098);
        colorsByName.put("172", 16206082);
        colorsByName.put("173", 13714452);
        colorsByName.put("174", 9646865);
        colorsByName.put("175", 7156513);
        colorsByName.put("176", 16363437);
        colorsByName.put("1765", 16359075);
        colorsByName.put("1767", 16364215);
        colorsByName.put("177", 16351871);
        colorsByName.put("1775", 16352398);
        colorsByName.put("1777", 16541301);
        colorsByName.put("178", 16342617);
        colorsByName.put("1785", 16535385);
        colorsByName.put("1787", 16006991);
        colorsByName.put("1788", 15674157);
        colorsByName.put("1788 2X", 14033152);
        colorsByName.put("179", 14826792);
        colorsByName.put("1795", 14034984);
        colorsByName.put("1797", 13380912);
        colorsByName.put("180", 12662824);
        colorsByName.put("1805", 11478566);
        colorsByName.put("1807", 10498099);
        colorsByName.put("181", 8138019);
        colorsByName.put("1810", 8134942);
        colorsByName.put("1817", 5975336);
        colorsByName.put("182", 16367553);
        colorsByName.put("183", 16551065);
        colorsByName.put("184", 16539250);
        colorsByName.put("185", 15208749);
        colorsByName.put("185 2X", 13702656);
        colorsByName.put("186", 13504806);
        colorsByName.put("187", 11476525);
        colorsByName.put("188", 8134952);
        colorsByName.put("189", 16753586);
        colorsByName.put("1895", 16564169);
        colorsByName.put("190", 16545166);
        colorsByName.put("1905", 16554930);
        colorsByName.put("191", 16009067);
        colorsByName.put("1915", 16012412);
        colorsByName.put("192", 15009082);
        colorsByName.put("1925", 14681927);
        colorsByName.put("193", 14385804);
        colorsByName.put("1935", 12649784);
        colorsByName.put("194", 10035509);
        colorsByName.put("1945", 11013173);
        colorsByName.put("1955", 9639480);
        colorsByName.put("196", 16042441);
        colorsByName.put("197", 15702435);
        colorsByName.put("198", 7810357);
        colorsByName.put("199", 14163007);
        colorsByName.put("200", 12852794);
        colorsByName.put("201", 10692152);
        colorsByName.put("202", 9184819);
        colorsByName.put("203", 15904705);
        colorsByName.put("204", 15563422);
        colorsByName.put("205", 15027324);
        colorsByName.put("206", 13829447);
        colorsByName.put("207", 12233374);
        colorsByName.put("208", 9315140);
        colorsByName.put("209", 7677501);
        colorsByName.put("210", 16752831);
        colorsByName.put("211", 16742312);
        colorsByName.put("212", 16338830);
        colorsByName.put("213", 15339371);
        colorsByName.put("214", 13369942);
        colorsByName.put("215", 10814788);
        colorsByName.put("216", 8134207);
        colorsByName.put("217", 16039889);
        colorsByName.put("218", 15561386);
        colorsByName.put("219", 14821506);
        colorsByName.put("220", 11141199);
        colorsByName.put("221", 9633858);
        colorsByName.put("222", 7346493);
        colorsByName.put("223", 16356292);
        colorsByName.put("224", 16018351);
        colorsByName.put("225", 15542419);
        colorsByName.put("226", 14025328);
        colorsByName.put("227", 11337819);
        colorsByName.put("228", 9175116);
        colorsByName.put("229", 7151935);
        colorsByName.put("230", 16752844);
        colorsByName.put("231", 16543930);
        colorsByName.put("232", 16007077);
        colorsByName.put("233", 13500540);
        colorsByName.put("234", 11141222);
        colorsByName.put("235", 9307476);
        colorsByName.put("236", 16363475);
        colorsByName.put("2365", 16237784);
        colorsByName.put("237", 16024772);
        colorsByName.put("2375", 15363007);
        colorsByName.put("238", 15552431);
        colorsByName.put("2385", 14362789);
        colorsByName.put("239", 14688670);
        colorsByName.put("239 2X", 12846460);
        colorsByName.put("2395", 12845196);
        colorsByName.put("240", 12849033);
        colorsByName.put("2405", 11010170);
        colorsByName.put("241", 11337845);
        colorsByName.put("2415", 10158192);
        colorsByName.put("242", 8133713);
        colorsByName.put("2425", 8847451);
        colorsByName.put("243", 15907544);
        colorsByName.put("244", 15573203);
        colorsByName.put("245", 15237065);
        colorsByName.put("246", 13369504);
        colorsByName.put("247", 11993230);
        colorsByName.put("248", 10683775);
        colorsByName.put("249", 8333408);
        colorsByName.put("250", 15582429);
        colorsByName.put("251", 14851798);
        colorsByName.put("252", 13855686);
        colorsByName.put("253", 11477925);
        colorsByName.put("254", 10497430);
        colorsByName.put("255", 7810411);
        colorsByName.put("256", 15058134);
        colorsByName.put("2562", 14199000);
        colorsByName.put("2563", 13738188);
        colorsByName.put("2567", 12555212);
        colorsByName.put("257", 13870537);
        colorsByName.put("2572", 13010897);
        colorsByName.put("2573", 12221628);
        colorsByName.put("2577", 11170495);
        colorsByName.put("258", 10178454);
        colorsByName.put("2582", 11159482);
        colorsByName.put("2583", 10375077);
        colorsByName.put("2587", 9324461);
        colorsByName.put("259", 7476843);
        colorsByName.put("2592", 9637797);
        colorsByName.put("2592 2X", 7471234);
        colorsByName.put("2593", 8858515);
        colorsByName.put("2597", 6684812);
        colorsByName.put("260", 6823515);
        colorsByName.put("2602", 8522894);
        colorsByName.put("2603", 7345274);
        colorsByName.put("2607", 5964410);
        colorsByName.put("261", 6168916);
        colorsByName.put("2612", 7347826);
        colorsByName.put("2613", 6689133);
        colorsByName.put("2617", 5639280);
        colorsByName.put("262", 5514052);
        colorsByName.put("2622", 6303065);
        colorsByName.put("2623", 5970270);
        colorsByName.put("2627", 4985950);
        colorsByName.put("263", 14733024);
        colorsByName.put("2635", 13217240);
        colorsByName.put("264", 13019867);
        colorsByName.put("2645", 11899345);
        colorsByName.put("265", 9855940);
        colorsByName.put("2655", 10186182);
        colorsByName.put("266", 7153834);
        colorsByName.put("2665", 8998847);
        colorsByName.put("267", 5837198);
        colorsByName.put("268", 5185904);
        colorsByName.put("2685", 5636236);
        colorsByName.put("269", 4465497);
        colorsByName.put("2695", 4465502);
        colorsByName.put("270", 12234707);
        colorsByName.put("2705", 11378387);
        colorsByName.put("2706", 13749981);
        colorsByName.put("2707", 12571109);
        colorsByName.put("2708", 11517147);
        colorsByName.put("271", 10392006);
        colorsByName.put("2715", 9665228);
        colorsByName.put("2716", 10854614);
        colorsByName.put("2717", 10861280);
        colorsByName.put("2718", 5994444);
        colorsByName.put("272", 9009082);
        colorsByName.put("2725", 7492028);
        colorsByName.put("2726", 6706876);
        colorsByName.put("2727", 6187204);
        colorsByName.put("2728", 3163317);
        colorsByName.put("273", 3676538);
        colorsByName.put("2735", 5177491);
        colorsByName.put("2736", 4796589);
        colorsByName.put("2738", 2949262);
        colorsByName.put("274", 2822502);
        colorsByName.put("2745", 4128887);
        colorsByName.put("2746", 4139155);
        colorsByName.put("2747", 1840235);
        colorsByName.put("2748", 1973367);
        colorsByName.put("275", 2494292);
        colorsByName.put("2755", 3473517);
        colorsByName.put("2756", 3352693);
        colorsByName.put("2757", 1316436);
        colorsByName.put("2758", 1646952);
        colorsByName.put("276", 2826567);
        colorsByName.put("2765", 2821206);
        colorsByName.put("2766", 2827867);
        colorsByName.put("2767", 1319229);
        colorsByName.put("2768", 1122641);
        colorsByName.put("277", 11915752);
        colorsByName.put("278", 10074845);
        colorsByName.put("279", 6719948);
        // Small values simply have their upper bytes at zero. For 11135, red is 0, green is 11135
        // >> 8 = 43, and blue is 11135 & 0xff = 127.
        colorsByName.put("280", 11135);
        colorsByName.put("281", 10344);
        colorsByName.put("282", 9812);
        colorsByName.put("283", 10208482);
        colorsByName.put("284", 7711451);
        colorsByName.put("285", 3831236);
        colorsByName.put("286", 14504);
        colorsByName.put("287", 14483);
        colorsByName.put("288", 13183);
        colorsByName.put("289", 9801);
        colorsByName.put("290", 12900578);
        colorsByName.put("2905", 9684704);
        colorsByName.put("291", 11063010);
        colorsByName.put("2915", 6336477);
        colorsByName.put("292", 7713501);
        colorsByName.put("2925", 36566);
        colorsByName.put("293", 20922);
        colorsByName.put("2935", 23487);
        colorsByName.put("294", 16263);
        colorsByName.put("2945", 21664);
        colorsByName.put("295", 14443);
        colorsByName.put("2955", 15723);
        colorsByName.put("296", 11591);
        colorsByName.put("2965", 13132);
        colorsByName.put("297", 8570594);
        colorsByName.put("2975", 12247266);
        colorsByName.put("298", 5354976);
        colorsByName.put("2985", 5357538);
        colorsByName.put("299", 41949);
        colorsByName.put("299 2X", 32716);
        colorsByName.put("2995", 42459);
        colorsByName.put("300", 29382);
        colorsByName.put("3005", 33993);
        colorsByName.put("301", 23449);
        colorsByName.put("3015", 28830);
        colorsByName.put("302", 20333);
        colorsByName.put("3025", 21611);
        colorsByName.put("303", 16212);
        colorsByName.put("3035", 17492);
        colorsByName.put("304", 10870242);
        colorsByName.put("305", 7392994);
        colorsByName.put("306", 48354);
        colorsByName.put("306 2X", 41937);
        colorsByName.put("307", 31397);
        colorsByName.put("308", 24700);
        colorsByName.put("309", 16201);
        colorsByName.put("310", 7524829);
        colorsByName.put("3105", 8378075);
        colorsByName.put("311", 2671832);
        colorsByName.put("3115", 3000022);
        colorsByName.put("312", 44486);
        colorsByName.put("3125", 47046);
        colorsByName.put("313", 39349);
        colorsByName.put("3135", 39850);
        colorsByName.put("314", 33435);
        colorsByName.put("3145", 33934);
        colorsByName.put("315", 27511);
        colorsByName.put("3155", 28021);
        colorsByName.put("316", 18767);
        colorsByName.put("3165", 22107);
        colorsByName.put("317", 13232349);
        colorsByName.put("318", 9690587);
        colorsByName.put("319", 5033681);
        colorsByName.put("320", 40608);
        colorsByName.put("320 2X", 32642);
        colorsByName.put("321", 34697);
        colorsByName.put("322", 29298);
        colorsByName.put("323", 26211);
        colorsByName.put("324", 11197910);
        colorsByName.put("3242", 8904145);
        colorsByName.put("3245", 9232593);
        colorsByName.put("3248", 8049601);
        colorsByName.put("325", 5687745);
        colorsByName.put("3252", 5691081);
        colorsByName.put("3255", 4708033);
        colorsByName.put("3258", 3523759);
        colorsByName.put("326", 45738);
        colorsByName.put("3262", 49589);
        colorsByName.put("3265", 50866);
        colorsByName.put("3268", 44953);
        colorsByName.put("327", 35970);
        colorsByName.put("327 2X", 35191);
        colorsByName.put("3272", 43678);
        colorsByName.put("3275", 45728);
        colorsByName.put("3278", 39812);
        colorsByName.put("328", 30576);
        // This value equals the one stored under "327". Different keys may share a value, so a
        // reverse lookup from value to key can match more than one name.
        colorsByName.put("3282", 35970);
        colorsByName.put("3285", 39303);
        colorsByName.put("3288", 33392);
        colorsByName.put("329", 28006);
        colorsByName.put("3292", 24662);
        colorsByName.put("3295", 33394);
        colorsByName.put("3298", 27483);
        colorsByName.put("330", 22865);
        colorsByName.put("3302", 18751);
        colorsByName.put("3305", 20290);
        colorsByName.put("3308", 17464);
        colorsByName.put("331", 12249814);
        colorsByName.put("332", 10544590);
        colorsByName.put("333", 6217153);
        colorsByName.put("334", 39292);
        colorsByName.put("335", 31846);
        colorsByName.put("336", 26708);
        colorsByName.put("337", 10214337);
        colorsByName.put("3375", 9364156);
        colorsByName.put("338", 8049077);
        colorsByName.put("3385", 5560488);
        colorsByName.put("339", 45708);
        colorsByName.put("3395", 51603);
        colorsByName.put("340", 39287);
        colorsByName.put("3405", 45690);
        colorsByName.put("341", 31326);
        colorsByName.put("3415", 31833);
        colorsByName.put("342", 27476);
        colorsByName.put("3425", 26695);
        colorsByName.put("343", 22079);
        colorsByName.put("3435", 149808);
        colorsByName.put("344", 11920063);
        colorsByName.put("345", 9885871);
        colorsByName.put("346", 7392923);
        colorsByName.put("347", 40544);
        colorsByName.put("348", 34641);
        colorsByName.put("349", 27455);
        colorsByName.put("350", 2314035);
        colorsByName.put("351", 11921599);
        colorsByName.put("352", 10085810);
        colorsByName.put("353", 8708776);
        colorsByName.put("354", 46944);
        colorsByName.put("355", 40521);
        colorsByName.put("356", 31293);
        colorsByName.put("357", 2186035);
        colorsByName.put("358", 11197846);
        colorsByName.put("359", 10541966);
        colorsByName.put("360", 6342233);
        colorsByName.put("361", 2012474);
        colorsByName.put("362", 3382837);
        colorsByName.put("363", 4034099);
        colorsByName.put("364", 3831592);
        colorsByName.put("365", 13887651);
        colorsByName.put("366", 12903822);
        colorsByName.put("367", 11197805);
        colorsByName.put("368", 6012705);
        colorsByName.put("368 2X", 40463);
        colorsByName.put("369", 5679644);
        colorsByName.put("370", 5672468);
        colorsByName.put("371", 5663521);
        colorsByName.put("372", 14216598);
        colorsByName.put("373", 13560450);
        colorsByName.put("374", 12249184);
        colorsByName.put("375", 9229824);
        colorsByName.put("375 2X", 5553152);
        colorsByName.put("376", 8370688);
        colorsByName.put("377", 7377666);
        colorsByName.put("378", 5661460);
        colorsByName.put("379", 14740072);
        colorsByName.put("380", 14083394);
        colorsByName.put("381", 13427238);
        colorsByName.put("382", 12245002);
        colorsByName.put("382 2X", 10404864);
        colorsByName.put("383", 10727175);
        colorsByName.put("384", 9672965);
        colorsByName.put("385", 7368724);
        colorsByName.put("386", 15265120);
        colorsByName.put("387", 14740804);
        colorsByName.put("388", 14084111);
        colorsByName.put("389", 13557767);
        colorsByName.put("390", 12239877);
        colorsByName.put("391", 10395143);
        colorsByName.put("392", 8684037);
        colorsByName.put("393", 15921031);
        colorsByName.put("3935", 15920493);
        colorsByName.put("394", 15396149);
        colorsByName.put("3945", 15723015);
        colorsByName.put("395", 15067153);
        colorsByName.put("3955", 15589905);
        colorsByName.put("396", 14737932);
        colorsByName.put("3965", 15260945);
        colorsByName.put("397", 12697354);
        colorsByName.put("3975", 11905036);
        colorsByName.put("398", 11511818);
        colorsByName.put("3985", 10062858);
        colorsByName.put("399", 10063367);
        colorsByName.put("3995", 7168002);
        colorsByName.put("400", 13747893);
        colorsByName.put("401", 12694949);
        colorsByName.put("402", 11511187);
        colorsByName.put("403", 10062972);
        colorsByName.put("404", 8549734);
        colorsByName.put("405", 7036495);
        colorsByName.put("406", 13550005);
        colorsByName.put("408", 11049356);
        colorsByName.put("409", 10062204);
        colorsByName.put("410", 8154467);
        colorsByName.put("411", 6707532);
        colorsByName.put("412", 4010024);
        colorsByName.put("413", 13025714);
        colorsByName.put("414", 11906976);
        colorsByName.put("415", 10722956);
        colorsByName.put("416", 9342074);
        colorsByName.put("417", 7828067);
        colorsByName.put("418", 6315599);
        colorsByName.put("419", 2631713);
        colorsByName.put("420", 13749439);
        colorsByName.put("421", 12565167);
        colorsByName.put("422", 11512483);
        colorsByName.put("423", 9868174);
        colorsByName.put("424", 8552311);
        colorsByName.put("425", 6316123);
        colorsByName.put("426", 2829096);
        colorsByName.put("427", 14539729);
        colorsByName.put("428", 13749958);
        colorsByName.put("429", 11382698);
        colorsByName.put("430", 9541267);
        colorsByName.put("431", 6712688);
        colorsByName.put("432", 4476753);
        colorsByName.put("433", 3160122);
        colorsByName.put("433 2X", 658449);
        colorsByName.put("434", 14733766);
        colorsByName.put("435", 13877175);
        colorsByName.put("436", 12363166);
        colorsByName.put("437", 9203819);
        colorsByName.put("438", 5848893);
        colorsByName.put("439", 4797747);
        colorsByName.put("440", 4141099);
        colorsByName.put("441", 13750726);
        colorsByName.put("442", 12238775);
        colorsByName.put("443", 10725539);
        colorsByName.put("444", 9014924);
        colorsByName.put("445", 5658969);
        colorsByName.put("446", 4803657);
        colorsByName.put("447", 4144952);
        colorsByName.put("448", 5523245);
        colorsByName.put("4485", 6310929);
        colorsByName.put("449", 5523238);
        colorsByName.put("4495", 8877360);
        colorsByName.put("450", 6313003);
        colorsByName.put("4505", 10522961);
        colorsByName.put("451", 11378810);
        colorsByName.put("4515", 12365173);
        colorsByName.put("452", 12892054);
        colorsByName.put("452 2X", 39236);
        colorsByName.put("4525", 13418382);
        colorsByName.put("453", 14077103);
        colorsByName.put("4535", 14405285);
        colorsByName.put("454", 14866623);
        colorsByName.put("4545", 15063994);
        colorsByName.put("455", 6706708);
        colorsByName.put("456", 10061588);
        colorsByName.put("457", 11901708);
        colorsByName.put("458", 14535787);
        colorsByName.put("459", 14866044);
        colorsByName.put("460", 15392150);
        colorsByName.put("461", 15590829);
        colorsByName.put("462", 5981987);
        colorsByName.put("4625", 4662033);
        colorsByName.put("463", 7689254);
        colorsByName.put("4635", 9197875);
        colorsByName.put("464", 8871976);
        colorsByName.put("464 2X", 7356948);
        colorsByName.put("4645", 11698784);
        colorsByName.put("465", 12691573);
        colorsByName.put("4655", 12884343);
        colorsByName.put("466", 13746065);
        colorsByName.put("4665", 14202262);
        colorsByName.put("467", 14535845);
        colorsByName.put("4675", 15058602);
        colorsByName.put("468", 14866101);
        colorsByName.put("4685", 15586236);
        colorsByName.put("469", 6304529);
        colorsByName.put("4695", 5318172);
        colorsByName.put("470", 10178329);
        colorsByName.put("4705", 8147261);
        colorsByName.put("471", 12344862);
        colorsByName.put("471 2X", 10699778);
        colorsByName.put("4715", 10055771);
        colorsByName.put("472", 15379066);
        colorsByName.put("4725", 11899260);
        colorsByName.put("473", 16041120);
        colorsByName.put("4735", 13414299);
        colorsByName.put("474", 16043178);
        colorsByName.put("4745", 14204842);
        colorsByName.put("475", 16241589);
        colorsByName.put("4755", 14863546);
        colorsByName.put("476", 5848363);
        colorsByName.put("477", 6502438);
        colorsByName.put("478", 8011560);
        colorsByName.put("479", 11503984);
        colorsByName.put("480", 13875107);
        colorsByName.put("481", 14732474);
        colorsByName.put("482", 15061953);
        colorsByName.put("483", 7024673);
        colorsByName.put("484", 10170396);
        colorsByName.put("485", 14163461);
        colorsByName.put("485 2X", 13372416);
        colorsByName.put("486", 15572612);
        colorsByName.put("487", 15709600);
        colorsByName.put("488", 15910063);
        colorsByName.put("489", 15913407);
        colorsByName.put("490", 5973542);
        colorsByName.put("491", 7677992);
        colorsByName.put("492", 9515832);
        colorsByName.put("494", 15904178);
        colorsByName.put("495", 16039103);
        colorsByName.put("496", 16239046);
        colorsByName.put("497", 5318694);
        colorsByName.put("4975", 4464156);
        colorsByName.put("498", 7156523);
        colorsByName.put("4985", 8669513);
        colorsByName.put("499", 8009773);
        colorsByName.put("4995", 10840941);
        colorsByName.put("500", 13535628);
        colorsByName.put("5005", 12355463);
        colorsByName.put("501", 15381170);
        colorsByName.put("5015", 14200232);
        colorsByName.put("502", 15910596);
        colorsByName.put("5025", 14859447);
        colorsByName.put("503", 16044492);
        colorsByName.put("5035", 15584966);
        colorsByName.put("504", 5316134);
        colorsByName.put("505", 6692395);
        colorsByName.put("506", 8005176);
        colorsByName.put("507", 14191003);
        colorsByName.put("508", 15246767);
        colorsByName.put("509", 15907519);
        colorsByName.put("510", 16041673);
        colorsByName.put("511", 6299972);
        colorsByName.put("5115", 5185850);
        colorsByName.put("512", 8659307);
        colorsByName.put("5125", 7685984);
        colorsByName.put("513", 10363783);
        colorsByName.put("5135", 9661311);
        colorsByName.put("514", 14189756);
        colorsByName.put("5145", 11372441);
        colorsByName.put("515", 15246281);
        colorsByName.put("5155", 13414327);
        colorsByName.put("516", 15907539);
        colorsByName.put("5165", 14731724);
        colorsByName.put("517", 16043224);
        colorsByName.put("5175", 15259345);
        colorsByName.put("518", 5320004);
        colorsByName.put("5185", 4663349);
        colorsByName.put("519", 6500446);
        colorsByName.put("5195", 5845828);
        colorsByName.put("520", 7353714);
        colorsByName.put("5205", 9332855);
        colorsByName.put("521", 11898034);
        colorsByName.put("5215", 11899803);
        colorsByName.put("522", 13018049);
        colorsByName.put("5225", 13413807);
        colorsByName.put("523", 13875148);
        colorsByName.put("5235", 14534340);
        colorsByName.put("524", 14863571);
        colorsByName.put("5245", 15061964);
        colorsByName.put("525", 5318228);
        colorsByName.put("5255", 3483215);
        colorsByName.put("526", 6824314);
        colorsByName.put("5265", 4799843);
        colorsByName.put("527", 8003225);
        colorsByName.put("5275", 6313591);
        colorsByName.put("528", 11498177);
        colorsByName.put("5285", 9208473);
        colorsByName.put("529", 13542355);
        colorsByName.put("5295", 11708597);
        colorsByName.put("530", 14069718);
        colorsByName.put("5305", 13418950);
        colorsByName.put("531", 15058651);
        colorsByName.put("5315", 14406611);
        colorsByName.put("532", 3487810);
        colorsByName.put("533", 3489627);
        colorsByName.put("534", 3819890);
        colorsByName.put("535", 10199991);
        colorsByName.put("536", 11383489);
        colorsByName.put("537", 12895950);
        colorsByName.put("538", 14078934);
        colorsByName.put("539", 12361);
        colorsByName.put("5395", 141370);
        colorsByName.put("540", 13147);
        colorsByName.put("5405", 4153461);
        colorsByName.put("541", 16247);
        colorsByName.put("5415", 6323340);
        colorsByName.put("542", 6722492);
        colorsByName.put("5425", 8690085);
        colorsByName.put("543", 9680849);
        colorsByName.put("5435", 11517119);
        colorsByName.put("544", 12045531);
        colorsByName.put("5445", 12897484);
        colorsByName.put("545", 12899293);
        colorsByName.put("5455", 14080211);
        colorsByName.put("546", 800836);
        colorsByName.put("5463", 13626);
        colorsByName.put("5467", 1652787);
        colorsByName.put("547", 16212);
        colorsByName.put("5473", 2517101);
        colorsByName.put("5477", 3823183);
        colorsByName.put("548", 17497);
        colorsByName.put("5483", 6328721);
        colorsByName.put("5487", 6716530);
        colorsByName.put("549", 6199722);
        colorsByName.put("5493", 9220013);
        colorsByName.put("5497", 9544601);
        colorsByName.put("550", 8892351);
        colorsByName.put("5503", 11191487);
        colorsByName.put("5507", 11516594);
        colorsByName.put("551", 10731977);
        colorsByName.put("5513", 13555921);
        colorsByName.put("5517", 13225668);
        colorsByName.put("552", 12900054);
        colorsByName.put("5523", 14081494);
        colorsByName.put("5527", 13554118);
        colorsByName.put("553", 2311221);
        colorsByName.put("5535", 2178352);
        colorsByName.put("554", 1662535);
        colorsByName.put("5545", 5205342);
        colorsByName.put("555", 486740);
        colorsByName.put("5555", 7836034);
        colorsByName.put("556", 8038545);
        colorsByName.put("5565", 9874073);
        colorsByName.put("557", 10731949);
        colorsByName.put("5575", 11517869);
        colorsByName.put("558", 12046012);
        colorsByName.put("5585", 12897983);
        colorsByName.put("559", 13031108);
        colorsByName.put("5595", 14212044);
        colorsByName.put("560", 2837567);
        colorsByName.put("5605", 2308653);
        colorsByName.put("561", 2516569);
        colorsByName.put("5615", 5531734);
        colorsByName.put("562", 1997421);
        colorsByName.put("5625", 7505008);
        colorsByName.put("563", 8371370);
        colorsByName.put("5635", 10398361);
        colorsByName.put("564", 356446);
        colorsByName.put("5645", 12370354);
        colorsByName.put("565", 12377036);
        colorsByName.put("5655", 13028538);
        colorsByName.put("566", 13755091);
        colorsByName.put("5665", 14079686);
        colorsByName.put("567", 2511170);
        colorsByName.put("569", 34674);
        colorsByName.put("570", 8373938);
        colorsByName.put("571", 11197382);
        colorsByName.put("572", 12378830);
        colorsByName.put("573", 13428182);
        colorsByName.put("574", 4806952);
        colorsByName.put("5743", 4147494);
        colorsByName.put("5747", 4343574);
        colorsByName.put("575", 5535536);
        colorsByName.put("5753", 6186554);
        colorsByName.put("5757", 7041067);
        colorsByName.put("576", 6327866);
        colorsByName.put("5763", 7830607);
        colorsByName.put("5767", 9212239);
        colorsByName.put("577", 11914382);
        colorsByName.put("5773", 10198642);
        colorsByName.put("5777", 11185525);
        colorsByName.put("578", 13031072);
        colorsByName.put("5783", 11908494);
        colorsByName.put("5787", 13026969);
        colorsByName.put("579", 13227683);
        colorsByName.put("5793", 13026981);
        colorsByName.put("5797", 13881770);
        colorsByName.put("580", 14212533);
        colorsByName.put("5803", 14210743);
        colorsByName.put("5807", 14736828);
        colorsByName.put("581", 6315537);
        colorsByName.put("5815", 4801553);
        colorsByName.put("582", 8882437);
        colorsByName.put("5825", 7696427);
        colorsByName.put("583", 11188746);
        colorsByName.put("5835", 10393945);
        colorsByName.put("584", 13555273);
        colorsByName.put("5845", 11709040);
        colorsByName.put("585", 14409835);
        colorsByName.put("5855", 13420179);
        colorsByName.put("586", 14869892);
        colorsByName.put("5865", 14077603);
        colorsByName.put("587", 15263899);
        colorsByName.put("5875", 14736309);
        colorsByName.put("600", 16051631);
        colorsByName.put("601", 15920542);
        colorsByName.put("602", 15919751);
        colorsByName.put("603", 15591515);
        colorsByName.put("604", 15260961);
        colorsByName.put("605", 14536209);
        colorsByName.put("606", 13877009);
        colorsByName.put("607", 15919804);
        colorsByName.put("608", 15722669);
        colorsByName.put("609", 15394198);
        colorsByName.put("610", 14867314);
        colorsByName.put("611", 14077513);
        colorsByName.put("612", 12892672);
        colorsByName.put("613", 11509772);
        colorsByName.put("614", 15393463);
        colorsByName.put("615", 14867370);
        colorsByName.put("616", 14538395);
        colorsByName.put("617", 13419644);
        colorsByName.put("618", 11905625);
        colorsByName.put("619", 9866280);
        colorsByName.put("620", 8681233);
        colorsByName.put("621", 14212558);
        colorsByName.put("622", 12702143);
        colorsByName.put("623", 10862506);
        colorsByName.put("624", 8364172);
        colorsByName.put("625", 5998450);
        colorsByName.put("626", 2184255);
        colorsByName.put("627", 798758);
        colorsByName.put("628", 13427421);
        colorsByName.put("629", 11720920);
        colorsByName.put("630", 9227475);
        colorsByName.put("631", 5552070);
        colorsByName.put("632", 41146);
        colorsByName.put("633", 32665);
        colorsByName.put("634", 26239);
        colorsByName.put("635", 12247264);
        colorsByName.put("636", 10082013);
        colorsByName.put("637", 7064027);
        colorsByName.put("638", 46550);
        colorsByName.put("639", 41156);
        colorsByName.put("640", 36018);
        colorsByName.put("641", 31397);
        colorsByName.put("642", 13752536);
        colorsByName.put("643", 13029846);
        colorsByName.put("644", 10203076);
        colorsByName.put("645", 7837362);
        colorsByName.put("646", 6193827);
        colorsByName.put("647", 2511996);
        colorsByName.put("648", 12382);
        colorsByName.put("649", 14079704);
        colorsByName.put("650", 12568273);
        colorsByName.put("651", 10201791);
        colorsByName.put("652", 7178152);
        colorsByName.put("653", 3364487);
        colorsByName.put("654", 994139);
        colorsByName.put("655", 793671);
        colorsByName.put("656", 14080992);
        colorsByName.put("657", 12700125);
        colorsByName.put("658", 10858454);
        colorsByName.put("659", 8359103);
        colorsByName.put("660", 5857448);
        colorsByName.put("661", 2962318);
        colorsByName.put("662", 792949);
        colorsByName.put("663", 14865366);
        colorsByName.put("664", 14208209);
        colorsByName.put("665", 13022660);
        colorsByName.put("666", 11047853);
        colorsByName.put("667", 8349321);
        colorsByName.put("668", 6703477);
        colorsByName.put("669", 4664153);
        colorsByName.put("670", 15914712);
        colorsByName.put("671", 15714003);
        colorsByName.put("672", 15379140);
        colorsByName.put("673", 14716082);
        colorsByName.put("674", 13855646);
        colorsByName.put("675", 12335223);
        colorsByName.put("676", 10485844);
        colorsByName.put("677", 15587030);
        colorsByName.put("678", 15387854);
        colorsByName.put("679", 15056838);
        colorsByName.put("680", 13868719);
        colorsByName.put("681", 12022414);
        colorsByName.put("682", 10506613);
        colorsByName.put("683", 8333391);
        colorsByName.put("684", 15715534);
        colorsByName.put("685", 15384516);
        colorsByName.put("686", 14723770);
        colorsByName.put("687", 13207966);
        colorsByName.put("688", 11691652);
        colorsByName.put("689", 9650790);
        colorsByName.put("690", 7349058);
        colorsByName.put("691", 15716809);
        colorsByName.put("692", 15253434);
        colorsByName.put("693", 14395557);
        colorsByName.put("694", 13208716);
        colorsByName.put("695", 11692912);
        colorsByName.put("696", 9324361);
        colorsByName.put("697", 8337466);
        colorsByName.put("698", 16241100);
        colorsByName.put("699", 16236479);
        colorsByName.put("700", 15902122);
        colorsByName.put("701", 15239054);
        colorsByName.put("702", 14049389);
        colorsByName.put("703", 12007492);
        colorsByName.put("704", 10364968);
        colorsByName.put("705", 16375254);
        colorsByName.put("706", 16566726);
        colorsByName.put("707", 16559535);
        colorsByName.put("708", 16354969);
        colorsByName.put("709", 15886455);
        colorsByName.put("710", 14697041);
        colorsByName.put("711", 13708595);
        colorsByName.put("712", 16765866);
        colorsByName.put("713", 16370083);
        colorsByName.put("714", 16366210);
        colorsByName.put("715", 16555593);
        colorsByName.put("716", 15893521);
        colorsByName.put("717", 13856000);
        colorsByName.put("718", 12540672);
        colorsByName.put("719", 16044463);
        colorsByName.put("720", 15713438);
        colorsByName.put("721", 15250050);
        colorsByName.put("722", 13733460);
        colorsByName.put("723", 12219696);
        colorsByName.put("724", 9324805);
        colorsByName.put("725", 7682050);
        colorsByName.put("726", 15586229);
        colorsByName.put("727", 14860187);
        colorsByName.put("728", 13871228);
        colorsByName.put("729", 12684896);
        colorsByName.put("730", 11171135);
        colorsByName.put("731", 7487242);
        colorsByName.put("732", 6304522);
        colorsByName.put("801", 43724);
        colorsByName.put("801 2X", 35247);
        colorsByName.put("802", 6348105);
        colorsByName.put("802 2X", 1887784);
        colorsByName.put("803", 16772408);
        colorsByName.put("803 2X", 16766998);
        colorsByName.put("804", 16749368);
        colorsByName.put("804 2X", 16744222);
        colorsByName.put("805", 16341329);
        colorsByName.put("805 2X", 16333355);
        colorsByName.put("806", 16711827);
        colorsByName.put("806 2X", 16188028);
        colorsByName.put("807", 14024862);
        colorsByName.put("807 2X", 12517516);
        colorsByName.put("808", 46491);
        colorsByName.put("808 2X", 41095);
        colorsByName.put("809", 14540815);
        colorsByName.put("809 2X", 14079500);
        colorsByName.put("810", 16763934);
        colorsByName.put("810 2X", 16759841);
        colorsByName.put("811", 16740935);
        colorsByName.put("811 2X", 16733206);
        colorsByName.put("812", 16524134);
        colorsByName.put("812 2X", 16516943);
        colorsByName.put("813", 15007897);
        colorsByName.put("813 2X", 13697156);
        colorsByName.put("814", 9199809);
        colorsByName.put("814 2X", 7356335);
        // Word keys sit in the same map as the digit strings and follow the same exact-match rule:
        // "violet" in lower case would not find this entry.
        colorsByName.put("Violet", 4917409);
        colorsByName.put("Magenta", 9109643);
        colorsByName.put("32C", 15679797);
        // Last of the 944 puts. If any key were repeated in this block, the later value would win
        // and the map would end up with fewer than 944 entries.
        colorsByName.put("Yellow C", 16309280);
    }
}
