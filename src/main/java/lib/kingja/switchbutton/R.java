package lib.kingja.switchbutton;

public final class R {

    public static final class attr {
        public static final int disableColor = 2130903264;
        public static final int selectedColor = 2130903609;
        public static final int selectedTab = 2130903610;
        public static final int strokeRadius = 2130903667;
        public static final int strokeWidth = 2130903668;
        public static final int switchTabs = 2130903679;
        public static final int textSize = 2130903709;
        public static final int typeface = 2130903740;
    }

    public static final class string {
        public static final int app_name = 2131492893;
    }

    public static final class styleable {
        public static final int SwitchMultiButton_disableColor = 0;
        public static final int SwitchMultiButton_selectedColor = 1;
        public static final int SwitchMultiButton_selectedTab = 2;
        public static final int SwitchMultiButton_strokeRadius = 3;
        public static final int SwitchMultiButton_strokeWidth = 4;
        public static final int SwitchMultiButton_switchTabs = 5;
        public static final int SwitchMultiButton_textSize = 6;
        public static final int SwitchMultiButton_typeface = 7;
        public static final int[] SwitchMultiButton = {2130903264, 2130903609, 2130903610, 2130903667, 2130903668, 2130903679, 2130903709, 2130903740};
    }
}
