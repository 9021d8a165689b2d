package com.tordetra.views;

import android.graphics.Bitmap;

public abstract class BitmapTrimmer {

    /**
     * Crops away the uniform border of the given color. If every pixel matches the color, all
     * margins stay 0 and the full bitmap is returned.
     */
    public static Bitmap trimBorder(Bitmap bitmap, int color) {

        int minX,minY,maxX,maxY;
        minX=minY=maxX=maxY=0;

        // Holds the whole image, so memory use is width*height ints.
        int []pixels=new int[bitmap.getHeight()*bitmap.getWidth()];

        int index=0;
        bitmap.getPixels(pixels,0,bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());


        /*----------- for Top to Bottom  row wise loop to find Top color pixel-------------*/


        for(index=0;index<pixels.length;index++){
            if(pixels[index]!=color){
                // Row index of the first pixel, scanning row by row, that differs from the border
                // color.
                minY=index/bitmap.getWidth();


                /*----------- for find Left to Right column wise loop to find color pixel-------------*/

                for(int col=0;col<bitmap.getWidth();col++){
                    for(int row=col;row<pixels.length;row+=bitmap.getWidth()){
                        // These assignments end every enclosing loop, so the leftmost differing
                        // column found first wins.
                        if(pixels[row]!=color){
                            minX=row%bitmap.getWidth();
                            index=pixels.length;
                            row=pixels.length;
                            col=bitmap.getWidth();
                        }
                    }
                }

                break;
            }
        }

        /*----------- for Bottom to Top  row wise loop to find Bottom color pixel-------------*/

        for(index=pixels.length-1;index>=0;index--){
            if(pixels[index]!=color){
                // maxY is the count of border rows below the content, not a row coordinate.
                maxY=(pixels.length-1-index)/bitmap.getWidth();

                /*----------- for find Right to Left column wise loop to find color pixel-------------*/

                for(int col=pixels.length-1;col>=0;col--){
                    for(int row=col;row>=0;row-=bitmap.getWidth()){
                        if(pixels[row]!=color){
                            // maxX is measured from the right edge, like maxY, which is why both
                            // are subtracted from the size below.
                            maxX=bitmap.getWidth()-1-row%bitmap.getWidth();
                            index=0;
                            row=0;
                            col=0;
                        }
                    }
                }
                break;
            }
        }

        // For a 100x50 bitmap with content in columns 10..89 and rows 5..44: minX=10, maxX=10,
        // width 80; minY=5, maxY=5, height 40.
        return Bitmap.createBitmap(bitmap,minX,minY,         bitmap.getWidth()-minX-maxX, bitmap.getHeight()-minY-maxY);
    }

}
