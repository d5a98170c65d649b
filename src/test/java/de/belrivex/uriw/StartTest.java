package de.belrivex.uriw;

import de.belrivex.uriw.screens.CityScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void firstStartRegistersAndOpensTheCityAtTheFirstTutorialStep() throws Exception {
		assertTrue(game.getScreen() instanceof CityScreen);
		assertEquals(player().getLong("id"), UrlandIW.getInstance().getPlayerId());
		assertEquals(1, UrlandIW.getInstance().getHouses().size());
		assertTrue(server.requests.contains("register.php"));
	}
}
