/*
 * Holds three fixed integer id lists, 20 border ids, 12 icon ids and 16 stamp ids. Each list is
 * returned as a new array on every call.
 */
package app.util;

// Drawable resource ids
public class BorderIdLists {
        public BorderIdLists() {}

        public int[] getBorderIds() {
            return new int[]{
                    2131230862, 2131230863, 2131230864, 2131230865, 2131230866,
                    2131230867, 2131230868, 2131230869, 2131230870, 2131230871,
                    2131230872, 2131230873, 2131230874, 2131230875, 2131230876,
                    2131230877, 2131230878, 2131230879, 2131230880, 2131230881
            };
        }

        public int[] getIconIds(){
            // These ids are not in numeric order: 2131230839 and 2131230840 sit in tenth and
            // eleventh place, so position rather than value decides which entry a caller gets.
            return new int[]{
                    2131230838, 2131230841, 2131230842, 2131230843, 2131230844,
                    2131230845, 2131230846, 2131230847, 2131230848, 2131230839,
                    2131230840, 2131230861
            };
        }

        public int[] getStampIds(){
            return new int[]{
                    2131230882, 2131230883, 2131230884, 2131230885, 2131230886,
                    2131230887, 2131230888, 2131230889, 2131230890, 2131230891,
                    2131230892, 2131230893, 2131230894, 2131230895, 2131230896,
                    2131230897
            };
        }

}
