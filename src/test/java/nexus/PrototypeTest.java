/*
 * Runs real Robocode battles of nexus.Prototype against sample robots, records every turn snapshot
 * and the final sorted results, then checks movement, firing, aiming and bullet power from those
 * recordings. Two further tests call Prototype directly, one through a proxy peer and one through
 * reflection on a static method. battle() must run before any snapshot or result is read.
 */
package nexus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import robocode.BattleResults;
import robocode.ScannedRobotEvent;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class PrototypeTest {
	/**
	 * Filled in turn order across all rounds, so an index can cross a round boundary; tests
	 * compare getRound where that matters.
	 */
	List<ITurnSnapshot> turns = new ArrayList<>();
	BattleResults[] results;

	/**
	 * enemies is a comma-separated list of robot names added after Prototype; runBattle with true
	 * waits for the end, so turns and results are complete on return.
	 */
	void battle(String enemies, int rounds) {
		RobocodeEngine engine = new RobocodeEngine(new File("."));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) { turns.add(e.getTurnSnapshot()); }
			public void onBattleCompleted(BattleCompletedEvent e) { results = e.getSortedResults(); }
		});
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("nexus.Prototype*," + enemies)), true);
		engine.close();
	}

	IRobotSnapshot prototype(int i) {
		// Relies on Prototype, listed first in the selection, being robot index 0.
		return turns.get(i).getRobots()[0];
	}

	@Test
	public void fightsSweepingMovingAndFiringWheneverTheGunIsCool() {
		battle("sample.SittingDuck", 5);
		boolean moved = false;
		for (int i = 1; i < turns.size(); i++)
			if (turns.get(i).getTurn() > 1 && turns.get(i).getRobots()[1].getState().isAlive() && prototype(i - 1).getEnergy() > 0) {
				assertNotEquals(prototype(i - 1).getRadarHeading(), prototype(i).getRadarHeading(), 0);
				// The sum is zero only if the gun stayed cool over both turns without firing.
				assertTrue(prototype(i - 1).getGunHeat() + prototype(i).getGunHeat() > 0); // a cool gun fires
				moved |= prototype(i - 1).getX() != prototype(i).getX();
			}
		assertTrue(moved);
	}

	@Test
	public void aimsAndBeatsSittingDuckWithBulletDamage() {
		battle("sample.SittingDuck", 10);
		assertEquals("nexus.Prototype*", results[0].getTeamLeaderName());
		assertTrue(results[0].getBulletDamage() > 0);
	}

	@Test
	public void firesAgainAfterARamAWallAndABulletInTheSameRound() {
		battle("sample.RamFire,sample.Fire", 5);
		boolean[] contact = new boolean[3], firedAfter = new boolean[3];
		for (int i = 3; i < turns.size(); i++) {
			// Contacts are read three turns back, before the fire being looked for.
			ITurnSnapshot then = turns.get(i - 3); // its events reach the robot before a fire of turn i
			if (then.getRound() != turns.get(i).getRound())
				contact = new boolean[3];
			contact[0] |= prototype(i - 3).getState() == RobotState.HIT_ROBOT;
			contact[1] |= prototype(i - 3).getState() == RobotState.HIT_WALL;
			for (IBulletSnapshot b : then.getBullets())
				contact[2] |= b.getVictimIndex() == 0 && b.getOwnerIndex() != 0;
			for (int k = 0; k < 3; k++)
				firedAfter[k] |= contact[k] && prototype(i).getGunHeat() > prototype(i - 1).getGunHeat();
		}
		assertArrayEquals(new boolean[] { true, true, true }, firedAfter);
	}

	@Test
	public void firstBulletsAreLightestAndAMissMakesThemHeavier() {
		battle("sample.SittingDuck", 10);
		double first = 0;
		boolean missed = false, heavier = false;
		for (ITurnSnapshot turn : turns)
			for (IBulletSnapshot b : turn.getBullets())
				if (b.getOwnerIndex() == 0) {
					// Keeps only the first bullet power seen; later bullets leave it unchanged.
					first = first == 0 ? b.getPower() : first;
					heavier |= missed && b.getPower() > 0.1;
					// missed is updated after heavier, so a heavier bullet only counts once a miss
					// was seen on an earlier snapshot.
					missed |= b.getState() == BulletState.HIT_WALL;
				}
		assertEquals(0.1, first, 0);
		assertTrue(heavier);
	}

	@Test
	public void scannedRobotTurnsGunByBearingPlusHeadingMinusGunHeading() {
		double[] gunTurn = new double[1];
		Prototype robot = new Prototype();
		robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAdvancedRobotPeer.class }, (peer, method, args) -> {
					switch (method.getName()) {
					case "getBodyHeading": return Math.toRadians(90);
					case "getGunHeading": return Math.toRadians(100);
					case "setTurnGun": gunTurn[0] = Math.toDegrees((Double) args[0]);
					}
					return null;
				}));
		// Expected turn: bearing 30 plus body heading 90 minus gun heading 100 gives 20 degrees.
		robot.onScannedRobot(new ScannedRobotEvent("sample.SittingDuck", 100, Math.toRadians(30), 200, 0, 0));
		assertEquals(20, gunTurn[0], 1e-9);
	}

	@Test
	public void divideGivesFallbackForZeroDivisor() {
		// 1 / 0 yields the 999999 fallback, while 394 / 394 divides normally to 1.
		assertEquals(999999.0, new Prototype().divide(1, 0), 0);
		assertEquals(1, new Prototype().divide(394, 394), 0);
	}

	@Test
	public void normalizeAngleWrapsDropsHugeAndKeepsNaN() throws Exception {
		Method normalize = Prototype.class.getDeclaredMethod("normalizeAngle", double.class);
		normalize.setAccessible(true);
		// 370 wraps to 10 and -190 to 170; infinity gives 0, and the NaN check passes because
		// Double.equals treats NaN as equal to itself.
		assertEquals(10.0, normalize.invoke(null, 370.0));
		assertEquals(170.0, normalize.invoke(null, -190.0));
		assertEquals(0.0, normalize.invoke(null, Double.POSITIVE_INFINITY));
		assertEquals(Double.NaN, normalize.invoke(null, Double.NaN));
	}
}
