/*
 * Declares one method that returns a source's MetaInformation format.
 */
package app.audio;

public interface FormatProvider
{

    public MetaInformation getFormat();

}
