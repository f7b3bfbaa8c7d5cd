/*
 * Holds either one decoded Bitmap, optionally with its generated Palette, or a list of raw image
 * byte chunks, and tracks a size in whole kilobytes that BitmapCache uses as the entry's weight.
 */
package talverix.android.apps.util;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapWrapper {
    
    private ArrayList  chunks;
    
    private int byteCount=0;
    
    private Bitmap bitmap;
    
    private android.support.v7.graphics.Palette palette;
    
    public BitmapWrapper() {
        
        // Only this constructor creates chunks; wrappers built from a Bitmap keep chunks null,
        // which hasChunks and toString allow for.
        chunks= new ArrayList();
    }
    
    public BitmapWrapper(Bitmap bm,boolean palette) {
        
        bitmap=bm;
        
        if(palette  && bitmap !=null){
            
            this.palette =android.support.v7.graphics.Palette.generate(bitmap);
        }
        
        // Integer division rounds down: a 1,500-byte bitmap counts as 1 KB, and anything under
        // 1,024 bytes counts as 0.
        byteCount = bm!=null?bm.getByteCount()/1024:0;
        
    }
    
    
    public BitmapWrapper(Bitmap bm) {
        
        this(bm, false);
        
    }
    
    public Bitmap getBitmap(){
        
        return bitmap;
    }
    
    public ArrayList getChunks(){
        
        return chunks;
    }
    
    
    public android.support.v7.graphics.Palette getPalette(){
        
        return palette;
    }
    
    public void addChunk(byte [] data){
        
        chunks.add(data);
        // Each chunk is rounded down on its own, so three 1,000-byte chunks add 0 KB in total.
        byteCount+=data!=null? (data.length/1024):0;
    }
    
    
    public boolean hasChunks(){
        
        return chunks!=null && chunks.size()>0;
    }
    
    
    public int getByteSize(){
        
        return byteCount;
    }
    
    /**
     * Metodo toString().
     */
    public String toString() {
        
        int size = getByteSize();
        
        // Reports the chunk count, or 1 for a wrapper that holds a single bitmap.
        int chunkCount= chunks!=null? chunks.size():   bitmap!=null?1:0; 
        StringBuilder buffer = new StringBuilder();
        buffer.append("BitmapWrapper: ");                 
        buffer.append(" ");
        buffer.append("length = ");
        buffer.append(chunkCount);
        buffer.append("    ");
        buffer.append(" byte size = ");
        buffer.append(size);
        buffer.append(" Kb");
        return buffer.toString();
        
    }
    
    
}
