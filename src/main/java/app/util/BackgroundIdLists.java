/*
 * Returns a fixed list of 24 consecutive integer ids, building a new array on each call so callers
 * can change their copy freely. The class holds no state.
 */
package app.util;

// Drawable resource ids
public class BackgroundIdLists {

        public BackgroundIdLists() {
        }

        public int[] getBackgroundIds() {
            return new int[]{
                    2131230786, 2131230787, 2131230788, 2131230789, 2131230790,
                    2131230791, 2131230792, 2131230793, 2131230794, 2131230795,
                    2131230796, 2131230797, 2131230798, 2131230799, 2131230800,
                    2131230801, 2131230802, 2131230803, 2131230804, 2131230805,
                    2131230806, 2131230807, 2131230808, 2131230809
            };
        }
}
