import org.junit.Test;

/* The launch on a 360x640 screen: the /normal art and its sizes */
public class NormalArtTest extends GameTest
{
	static
	{
		// This runs before the first start(), so a launch from here uses 360x640.
		screen=new String[]{"360","640"};
	}
	
	@Test
	public void launchShowsTheTitleWithTheNormalArt() throws Exception
	{
		GameplayTest.assertTitleWithArt(40,160);
	}
}
