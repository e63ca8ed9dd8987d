import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** One game for the whole run: it starts once, and exiting it comes last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartTest.class, StageTest.class, PlayTest.class, RulesTest.class, ExitTest.class })
public class GameSuite {
}
