/*
 * View whose release stops its playback controller when one is set.
 */
package unnamed;

public class TalkOverlay extends BaseView
{
	private PlaybackController controller;

	public void release()
	{
		if (controller != null) {
			controller.stop();
		}
	}

	protected TalkOverlay()
	{
		super(null);
	}
}
