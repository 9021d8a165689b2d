/*
 * Supplies six fixed integer id lists: 8 swatch, 8 pattern, 12 font icon, 12 badge, 16 ribbon and
 * 12 logo ids. Each is returned as a new array on every call.
 */
package app.util;

// Drawable resource ids
public class OverlayIdLists {

        /**
         * The class holds no state, so any instance returns the same lists.
         */
        public OverlayIdLists() {
        }

        public int[] getSwatchIds() {
            // The fifth entry breaks numeric order, and the pattern list skips that same id, so
            // the two lists share no id.
            return new int[]{
                    2131230770, 2131230771, 2131230772, 2131230773,
                    2131230780, 2131230774, 2131230775, 2131230776
            };
        }

        public int[] getPatternIds() {
            return new int[]{
                    2131230777, 2131230778, 2131230779, 2131230781,
                    2131230782, 2131230783, 2131230784, 2131230785
            };
        }

        public int[] getFontIconIds() {
            // The last two ids fall outside the consecutive run of the first ten.
            return new int[]{
                    2131230760, 2131230761, 2131230762, 2131230763,
                    2131230764, 2131230765, 2131230766, 2131230767,
                    2131230768, 2131230769, 2131231127, 2131231128
            };
        }


        public int[] getBadgeIds() {
            return new int[]{
                    2131230810, 2131230811, 2131230812, 2131230813, 2131230814,
                    2131230815, 2131230816, 2131230817, 2131230818, 2131230819,
                    2131230820, 2131230821
            };
        }

        public int[] getRibbonIds() {
            // Sixteen consecutive ids that end just before the first icon id in BorderIdLists.
            return new int[]{
                    2131230822, 2131230823, 2131230824, 2131230825,
                    2131230826, 2131230827, 2131230828, 2131230829,
                    2131230830, 2131230831, 2131230832, 2131230833,
                    2131230834, 2131230835, 2131230836, 2131230837
            };
        }

        public int[] getLogoIds() {
            return new int[]{
                    2131230849, 2131230850, 2131230851, 2131230852,
                    2131230853, 2131230854, 2131230855, 2131230856,
                    2131230857, 2131230858, 2131230859, 2131230860
            };
        }
}
