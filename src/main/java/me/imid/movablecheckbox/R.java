package me.imid.movablecheckbox;

public final class R {
    public static final class attr {
        public static final int alphabeticShortcut = 0x7f010071;
        public static final int checkable = 0x7f010073;
        public static final int defaultValue = 0x7f01007b;
        public static final int dependency = 0x7f01007a;
        public static final int enabled = 0x7f01006e;
        public static final int key = 0x7f010076;
        public static final int numericShortcut = 0x7f010072;
        public static final int order = 0x7f010078;
        public static final int orderingFromXml = 0x7f010075;
        public static final int persistent = 0x7f01006f;
        public static final int summary = 0x7f010077;
        public static final int selectable = 0x7f010074;
        public static final int shouldDisableView = 0x7f01007c;
        public static final int summaryOff = 0x7f01007e;
        public static final int summaryOn = 0x7f01007d;
        public static final int titleCondensed = 0x7f010070;
        public static final int widgetLayout = 0x7f010079;
    }
    public static final class dimen {
        public static final int list_item_height = 0x7f080018;
        public static final int preference_icon_width = 0x7f080015;
        public static final int preference_margin = 0x7f080016;
        public static final int preference_widget_icon_width = 0x7f080017;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02006b;
        public static final int bottom = 0x7f02005b;
        public static final int btn_pressed = 0x7f02005c;
        public static final int btn_unpressed = 0x7f02005d;
        public static final int frame = 0x7f020064;
        public static final int mask = 0x7f020077;
    }
    public static final class id {
        public static final int checkbox = 0x7f0a0035;
        public static final int primary = 0x7f0a0090;
        public static final int summary = 0x7f0a0091;
        public static final int title = 0x7f0a0033;
        public static final int widget_frame = 0x7f0a0092;
    }
    public static final class layout {
        public static final int main = 0x7f03002f;
        public static final int preference = 0x7f030031;
        public static final int preference_widget_checkbox = 0x7f030032;
    }
    public static final class string {
        public static final int app_name = 0x7f0b000e;
        public static final int hello = 0x7f0b000d;
    }
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#enabled}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_enabled
         */
        public static final int Preference_enabled = 0;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#persistent}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_persistent
         */
        public static final int Preference_persistent = 1;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#alphabeticShortcut}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_alphabeticShortcut
         */
        public static final int Preference_alphabeticShortcut = 3;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#checkable}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_checkable
         */
        public static final int Preference_checkable = 5;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#defaultValue}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_defaultValue
         */
        public static final int Preference_defaultValue = 13;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#dependency}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_dependency
         */
        public static final int Preference_dependency = 12;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#numericShortcut}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_numericShortcut
         */
        public static final int Preference_numericShortcut = 4;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#key}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_key
         */
        public static final int Preference_key = 8;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#order}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_order
         */
        public static final int Preference_order = 10;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#orderingFromXml}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_orderingFromXml
         */
        public static final int Preference_orderingFromXml = 7;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#selectable}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_selectable
         */
        public static final int Preference_selectable = 6;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#shouldDisableView}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_shouldDisableView
         */
        public static final int Preference_shouldDisableView = 14;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#summary}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_summary
         */
        public static final int Preference_summary = 9;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#summaryOff}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_summaryOff
         */
        public static final int Preference_summaryOff = 16;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#summaryOn}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_summaryOn
         */
        public static final int Preference_summaryOn = 15;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#titleCondensed}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_titleCondensed
         */
        public static final int Preference_titleCondensed = 2;
        /**
         * <p>This symbol is the offset where the {@link me.imid.movablecheckbox.R.attr#widgetLayout}
         * attribute's value can be found in the {@link #Preference} array.
         * @attr ref me.imid.movablecheckbox.R.styleable#Preference_widgetLayout
         */
        public static final int Preference_widgetLayout = 11;
        /**
         * Attributes that can be used with a Preference.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Preference_alphabeticShortcut me.imid.movablecheckbox:alphabeticShortcut}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_checkable me.imid.movablecheckbox:checkable}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_defaultValue me.imid.movablecheckbox:defaultValue}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_dependency me.imid.movablecheckbox:dependency}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_enabled me.imid.movablecheckbox:enabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_key me.imid.movablecheckbox:key}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_numericShortcut me.imid.movablecheckbox:numericShortcut}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_order me.imid.movablecheckbox:order}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_orderingFromXml me.imid.movablecheckbox:orderingFromXml}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_persistent me.imid.movablecheckbox:persistent}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_selectable me.imid.movablecheckbox:selectable}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_shouldDisableView me.imid.movablecheckbox:shouldDisableView}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_summary me.imid.movablecheckbox:summary}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_summaryOff me.imid.movablecheckbox:summaryOff}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_summaryOn me.imid.movablecheckbox:summaryOn}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_titleCondensed me.imid.movablecheckbox:titleCondensed}</code></td><td></td></tr>
         * <tr><td><code>{@link #Preference_widgetLayout me.imid.movablecheckbox:widgetLayout}</code></td><td></td></tr>
         * </table>
         * @see #Preference_enabled
         * @see #Preference_persistent
         * @see #Preference_titleCondensed
         * @see #Preference_alphabeticShortcut
         * @see #Preference_numericShortcut
         * @see #Preference_checkable
         * @see #Preference_selectable
         * @see #Preference_orderingFromXml
         * @see #Preference_key
         * @see #Preference_summary
         * @see #Preference_order
         * @see #Preference_widgetLayout
         * @see #Preference_dependency
         * @see #Preference_defaultValue
         * @see #Preference_shouldDisableView
         * @see #Preference_summaryOn
         * @see #Preference_summaryOff
         */
        public static final int[] Preference = {
            0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
            0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075,
            0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079,
            0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d,
            0x7f01007e
        };
    }
    public static final class xml {
        public static final int test4preference = 0x7f050000;
    }
}
