/*
 * Renames a finished download from its temporary path and then asks the helper to refresh its
 * queue, on a separate thread.
 */
package com.htc.ad.adcontroller;

import java.io.File;

class TempFileRenamer implements Runnable
{
    final PreDownloadCompletionHandler owner;
    final String filePath;
    
    TempFileRenamer(final PreDownloadCompletionHandler owner, final String filePath)
    {
        this.owner = owner;
        this.filePath = filePath;
    }
    @Override
    public void run()
    {
        try{
        File tmpFile= new File(filePath);        
        // Cuts at the last ".tmp", so "/a/b.png.tmp" becomes "/a/b.png". A path without ".tmp"
        // gives index -1, substring throws, and the refresh is skipped. The refresh still runs
        // when renameTo returns false.
        tmpFile.renameTo(new File(filePath.substring(0, filePath.lastIndexOf(".tmp"))));
        this.owner.helper.refreshQueue();
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    

}
