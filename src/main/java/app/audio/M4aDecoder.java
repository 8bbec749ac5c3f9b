/*
 * Opens m4a sources. The no-argument instance acts as a factory: its open builds a new instance
 * backed by an M4aContainer for the path. Reads and metadata are delegated to that container;
 * without one, reads return -1 and metadata is null. reset closes the container.
 */
package app.audio;

@CodecInfo(name="m4a")
public class M4aDecoder implements AudioSourceOpener {

   private final M4aContainer container;
   
   public M4aDecoder()
   {
	   container = null;
   }
   
   public M4aDecoder(String path)
   {
	   container = new M4aContainer(path);
   }

   @Override
   public AudioSourceOpener open(String path) throws Exception {
      return new M4aDecoder(path);
   }

@Override
   public int readBytes(byte[] input, int start, int length) {
	   if (container != null)
		   return container.readBytes(input, start, length);
	   else 
		   return -1;

   }

   @Override
   public MetaInformation getMetaData() {
	   if (container != null)
		   return container.getStreamMetaData();
	   else 
		   return null;
   }

   @Override
   public MetaInformation getSourceMetaData() {
      return getMetaData();
   }

   @Override
   public void reset() {
	   container.close();
   }
}
