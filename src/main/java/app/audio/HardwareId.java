package app.audio;

/**
 * Immutable pair: a machine id string and the kind of id it is.
 */
public class HardwareId {
	private final String machineId;
    private final IdType idType;

    /**
     * Hardware Id consisting of an id string and an enum type.
     * @param UUID
     * @param idType
     */
    public HardwareId(String UUID, IdType idType) {
        this.machineId = UUID;
        this.idType = idType;
    }

    /**
     * Returns the machine Id as a String.
     * @return
     */
    public String getMachineId() {
        return machineId;
    }

    /**
     * Returns the Id type associated with the machine Id.
     * @return
     */
    public IdType getIdType() {
        return idType;
    }

    /**
     *  Enum for possible types of machine Id. 
     *  Each Id type has a code:String.
     */
    public enum IdType {
       BIOS(""),
       REG("R"),
       DISK(""),
       MAC("");

	   /**
	    * REG's code is "R". BIOS, DISK and MAC share one code, so getCode() alone cannot tell
	    * those three apart.
	    */
	   private final String code;
		public String getCode() {
			return code;
		}
        IdType(String id) {
			this.code = id;
		}
    }
	
}
