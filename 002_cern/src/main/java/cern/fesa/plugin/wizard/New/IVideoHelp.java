package cern.fesa.plugin.wizard.New;

/**
 * Help wizard interface.
 * 
 */
public interface IVideoHelp {

	/**
	 * The video which has to be launched.
	 * 
	 * @param videoFile the video file
	 */
	public void setVideoFile(String videoFile);

	/**
	 * Return the video.
	 * 
	 * @return the video file
	 */
	public String getVideoFile();

}
