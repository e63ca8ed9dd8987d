import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void start() throws Exception {
		ModelContestCanvas c = Game.start();
		assertEquals(1, c.screenState);
		assertNotNull(c.stages);
		assertEquals(3, c.stages.length);
	}
}
