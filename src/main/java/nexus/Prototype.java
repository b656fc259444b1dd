/*
 * A Robocode robot that repeats a fixed round of move, turn and fire orders while its event
 * handlers record the scanned enemy and move values through an eight-slot scratch array that the
 * loop reads back. Orders are queued with set calls, and the blocking fire call ends each turn, so
 * handlers run between loop passes and change what the next pass uses. The scratch array is
 * static, so all instances of the class share it.
 */
package nexus;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;

public class Prototype extends AdvancedRobot {
	static double[] scratch = new double[8];// register slots
    /**
     * Fixed operands indexed by position, and index 7 serves both as a gun turn and as a forward
     * distance.
     */
    double[] constants = { 486.0, 394.0, 453.0, 502.0, 223.0, 480.0, 120.0, 278.0 };
	double eBearing;
	double eHeading;
	double eDistance;
	double eEnergy;
	double eVelocity;

	public void run() {
		// Gun and radar are decoupled from the body and the gun so each turn order moves only its
		// own part.
		setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        // An endless radar turn keeps sweeping until a new radar order, such as the one in
        // onScannedRobot, replaces it.
        setTurnRadarRight(Double.POSITIVE_INFINITY);
        setAhead(constants[3]);

        scratch[0] = getY();
        scratch[4] = Math.toDegrees(Math.acos(constants[0]));
        scratch[7] = divide(scratch[1], constants[1]);

        // main loop
        while (true) {
            scratch[2] = divide(scratch[0], constants[1]);
            scratch[0] = getRadarHeading();
            setTurnRight(scratch[7]);
            scratch[1] = getY();
            setBack(constants[6]);
            scratch[5] = constants[7] - scratch[3];
            scratch[3] = constants[3] + scratch[0];
            scratch[3] = getGunHeading();
            setAhead(constants[1]);
            // Fire power comes from slot 6, written by onHitByBullet and onBulletMissed.
            fire(scratch[6]);
        }
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		eBearing = e.getBearing(); 
        eHeading = e.getHeading(); 
        eEnergy = e.getEnergy(); 
        eDistance = e.getDistance();
        eVelocity = e.getVelocity();

        setTurnGunRight(normalizeAngle(constants[7]));
        scratch[7] = eBearing;
        scratch[1] = getHeading();
        scratch[0] = getGunHeading();
        // Enemy bearing plus body heading minus gun heading gives the gun turn, e.g. 30 + 90 - 100
        // = 20 degrees right.
        scratch[7] = scratch[7] + scratch[1];
        scratch[7] = scratch[7] - scratch[0];
        // This order replaces the gun turn queued just above.
        setTurnGunRight(normalizeAngle(scratch[7]));
        setTurnRadarLeft(constants[0]);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		// Ends the turn first so earlier queued orders take effect before this handler's new ones.
		execute();
        scratch[4] = getGunHeading();
        scratch[6] = getGunHeading();
        setTurnLeft(scratch[5]);
	}

	public void onHitRobot(HitRobotEvent e) {
		eDistance = 0.0;
        eBearing = e.getBearing();
        eEnergy = e.getEnergy();
        scratch[1] = eEnergy;
        scratch[2] = Math.toDegrees(Math.acos(scratch[7]));
        scratch[1] = eEnergy;
        scratch[2] = Math.toDegrees(Math.acos(scratch[7]));
        scratch[7] = divide(scratch[3], scratch[5]);
        setAhead(constants[7]);
        scratch[7] = constants[6] - scratch[1];
	}

	public void onHitWall(HitWallEvent e) {
		setAhead(scratch[3]);
        scratch[7] = constants[1]  * scratch[1];
        scratch[2] = scratch[5] - constants[4];
        scratch[5] = getY();
	}

	public void onBulletMissed(BulletMissedEvent e) {
		setTurnLeft(constants[6]);
        scratch[6] = eDistance;
	}

	public void onBulletHit(BulletHitEvent e) {
		eEnergy = e.getEnergy();
        setTurnRight(constants[6]);
        scratch[1] = getHeading();
        scratch[1] = getY();
	}

	double divide(double a, double b) {
        // A zero divisor yields 999999 rather than infinity, e.g. divide(5, 0) returns 999999.
        if (b == 0)
            return 999999.0; // Safe fallback
        return a / b;
    }

	private static double normalizeAngle(double angle) {
        // Magnitudes above 10000 return 0, which keeps the wrapping loops short; otherwise 270
        // wraps to -90.
        if (Math.abs(angle) > 10000) return 0; // Guard against huge or infinite angles
        while (angle > 180) angle -= 360;
        while (angle < -180) angle += 360;
        return angle;
    }
}
