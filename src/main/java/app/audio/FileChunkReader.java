/*
 * Reads byte ranges from a file opened read-only, bounding each read to a chunk given by a start
 * position and a length. A root reader covers the whole file from position zero. A child reader
 * built from a parent shares the parent's RandomAccessFile and starts at the parent's current file
 * pointer, so reads through either one move the same pointer. Offsets are measured from the chunk
 * start, while seek and getPosition use absolute file positions.
 */
package app.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileChunkReader implements ChunkReader {
    private final RandomAccessFile file;
    private final long start;
    private final long length;
    
    public FileChunkReader(File file) throws FileNotFoundException, IOException{
        this.file = new RandomAccessFile(file, "r");
        start = 0;
        length = this.file.length();
    }
    
    /**
     * readRange is the child's length in bytes, counted from the parent's position at construction
     * time.
     */
    public FileChunkReader(FileChunkReader parentChunkReader, long readRange){
        this.file = parentChunkReader.getFile();
        this.start = parentChunkReader.getPosition();
        this.length = readRange;
    }
    
    /**
     * @return the length
     */
    public long getLength() {
        return length;
    }

    public long getRemaining() {
        return getLength()-getOffset();
    }
    
    public boolean hasRemaining(){
        // True only while more than one byte remains.
        return getRemaining() > 1;
    }
    public void seek(long position){
        try {
            long newPosition = position;
            // Clamps to 0 and to the last byte of the whole file, not to the chunk bounds.
            newPosition = (newPosition < 0)?0:newPosition;
            newPosition = (newPosition >= file.length())?file.length()-1:newPosition;
            file.seek(newPosition);
        } catch (IOException ex) {
            Logger.getLogger(FileChunkReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // reads the bytes and returns them in reverse order
    @Override
    public ByteBuffer readReversedBuffer(int bytes) throws ChunkException {
        ByteBuffer reversedBuffer = ByteBuffer.allocate(bytes);
        ByteBuffer readBuffer = readBuffer(bytes);
        // Copies from last to first, so bytes 01 02 03 04 come back as 04 03 02 01; with
        // ByteBuffer's default big-endian order this lets little-endian values be read.
        for(int i = readBuffer.limit()-1; i >= 0; i--){
            reversedBuffer.put(readBuffer.get(i));
        }
        reversedBuffer.rewind();
        return reversedBuffer;
    }

    @Override
    public ByteBuffer readBuffer(int bytes) throws ChunkException {
        try {
            // Rejects any read that would pass the chunk end before reading anything.
            if(file.getFilePointer()+bytes>start+length)
                throw new ChunkException(start, length, bytes);
            byte[] buffer = new byte[bytes];
            file.readFully(buffer);
            return ByteBuffer.wrap(buffer);
        } catch (IOException ex) {
            Logger.getLogger(FileChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            // A failed or short read, such as reaching end of file inside readFully, is logged and
            // reported as the same ChunkException.
            throw new ChunkException(start, length, bytes);
        }
    }
    
    @Override
    public long getPosition(){
        try{
            return file.getFilePointer();
        }
        catch(IOException ex){
            Logger.getLogger(FileChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }
    public long getOffset(){
        try{
            long filePointer = file.getFilePointer();
            // Negative if the shared pointer has been moved before this chunk's start.
            return filePointer-start;
        }
        catch(IOException ex){
            Logger.getLogger(FileChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
        
    }

    /**
     * @return the file
     */
    private RandomAccessFile getFile() {
        return file;
    }

    /**
     * Closing any reader closes the shared file for the parent and all of its children.
     */
    public void close() {
        if(file != null){
            try {
                file.close();
            } catch (IOException ex) {
                Logger.getLogger(FileChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


}
