/*
 * Models one aircraft as a state machine advanced once per game tic: it circles until cleared,
 * flies to an airstrip and rolls down it, taxis along a waypoint path to a gate, a depot or a
 * runway head, waits out a service countdown, then climbs away off-screen to add its points to the
 * score. update() does all per-tic movement and transitions by switching on state, while
 * clearToLand() and taxi() start landing and taxiing, and resetNeed() picks the next need once a
 * service ends. Airstrips, gates, depots, the city and the score come from the shared World.w, and
 * chosenEntity indexes whichever list the current state uses. A plane that runs out of fuel while
 * circling falls, burns for a countdown and is then flagged dead.
 */
package com.meldadex.runway;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extending Pos makes x and y the plane's own position, so the plane can be passed to Pos.dist and
 * serves as the start of its taxi path; the fixed serialVersionUID keeps serialized planes
 * compatible while that number stays the same.
 */
public class Plane extends Pos implements Serializable {
	private static final long serialVersionUID = 142;

    /**
     * update() switches on these; the two gate states and the four *INPROGRESS states share the
     * countDown timer, and TAXI ends in whatever state afterWaypointsPlaneState holds.
     */
    enum PlaneState {
    	WAITINGTOLAND,
    	FLYINGTORUNWAY,
    	RUNWAYDOWN, TAXI, RUNWAYUP,
    	FLYINGAWAY,
    	GATEUNLOADING, GATELOADING,
        REPAIRINPROGRESS,
        FUELINPROGRESS,
        CARGOINPROGRESS,
    	FOODINPROGRESS,
    	TARMACIDLE,
        FIRE_GROUND, FIRE_HORIZON, // movement stopped. countdown over. dead.
        FALLING;
    }

    enum FlyingDirection {
       LEFT, RIGHT;
    }

    /**
     * Set to UNLOAD or CARGO at spawn, then advanced by resetNeed each time a service finishes.
     */
    enum Need {
    	INVALID, UNLOAD, REPAIR, FUEL, CARGO, PASSENGERS, FOOD, DEPART;
    }

    PlaneState state = PlaneState.WAITINGTOLAND;
    FlyingDirection waitingToLandDirection = FlyingDirection.RIGHT;
    double angle = 0; // radians
    /**
     * Spent one unit per moving tic while WAITINGTOLAND, which only moves on odd tics, so a full
     * tank lasts about 1900 tics before the plane falls.
     */
    int fuelLeft = 950;
    /**
     * Tics left in the current service or fire state; the state ends once it drops below zero, so
     * a value of N lasts N + 1 calls to update.
     */
    int countDown;
    Need need;
    /**
     * Set when the plane has left after scoring or its fire countdown has run out.
     */
    boolean dead;

    // Variables used across states.
    int chosenEntity;

    // Variables used with TAXI state.
    ArrayList<Pos> p_waypoints;
    /**
     * Entered when the taxi path is used up; it also chooses where the plane is snapped to and
     * which countdown it starts with.
     */
    PlaneState afterWaypointsPlaneState;
    NavigationMode navigationMode;
    /**
     * HOLONOMIC_ROTATE turns in place toward the next waypoint, TRANSLATE moves one unit along the
     * heading, and SKETCHY_TRANSLATE moves on a fixed line while turning the sprite toward the
     * following leg.
     */
    enum NavigationMode {
       HOLONOMIC_ROTATE, TRANSLATE, SKETCHY_TRANSLATE;
    }
    // Set in HOLONOMIC_ROTATE, applied per step in SKETCHY_TRANSLATE.
    double targetAngle;
    // Only for navmode == SKETCHY_TRANSLATE.
    double moveAngle;
    /**
     * Steps left in a SKETCHY_TRANSLATE leg; each step covers the current distance divided by this
     * count.
     */
    int numStepsToNextWaypoint;

    // Variables used for computing score.
    enum PlaneSize {
    	SMALL, MEDIUM, LARGE, FEDEX;
    }
    /**
     * Chosen at spawn; scales service countdowns on arrival (MEDIUM 1.5x, LARGE and FEDEX 2x).
     */
    PlaneSize size;
    int numPoints;

    /**
     * Spawns off the left edge at x = -40 with y from 30 upward, then draws a size from 0 to
     * numChoices - 1, so cities with more choices reach bigger planes: Honolulu draws randomInt(0,
     * 0) and always gets SMALL worth 1 point, while Sydney can also draw 3 for a FEDEX that needs
     * CARGO and is worth 1 to 4 points.
     */
    public Plane() {
    	super(-40, Runway.randomInt(0, 24) + 30);
    	navigationMode = NavigationMode.HOLONOMIC_ROTATE;

    	int numChoices = -1;
    	switch (World.w.city) {
    	case HONOLULU: numChoices = 1; break;
    	case SANFRANCISCO:
    	case GENEVA:
    		numChoices = 2; break;
    	case DUBAI:
    	case HONGKONG:
    	case NEWYORK:
    	case LONDON:
    	case TOKYO: numChoices = 3; break;
    	case SYDNEY: numChoices = 4; break;
    	}
    	switch (Runway.randomInt(0, numChoices - 1)) {
    	case 0: size = PlaneSize.SMALL; need = Need.UNLOAD; numPoints = 1; break;
    	case 1: size = PlaneSize.MEDIUM; need = Need.UNLOAD; numPoints = 2; break;
    	case 2: size = PlaneSize.LARGE; need = Need.UNLOAD; numPoints = 3; break;
    	case 3: size = PlaneSize.FEDEX; need = Need.CARGO; numPoints = Runway.randomInt(1, 4); break;
    	}
    }

	/**
	 * Wraps an angle difference into roughly -π..π: repeated subtraction brings anything above 2π
	 * down, then one 2π step is applied if it is still outside ±π. For example 3.5π becomes 1.5π
	 * and then -0.5π; values below -3π get only one 2π added.
	 */
	double cleanAngle(double ang) {
		while (ang > 2 * Math.PI) {
			ang -= 2 * Math.PI;
		}
		if (ang > Math.PI) {
			ang -= 2 * Math.PI;
		}
		if (ang < -Math.PI) {
			ang += 2 * Math.PI;
		}
		return ang;
	}

    /**
     * Advances the plane by one tic. Airborne and runway states move only on odd tics, TAXI moves
     * at most one waypoint step per call, and service and fire states just count countDown down.
     */
    void update() {
        switch (state) {
        case WAITINGTOLAND:
            // 2 x slower than everything else.
            if (World.w.ticsElapsed % 2 != 0) {
                // Bounces between x = 0 and the world width; the equality checks rely on x
                // stepping by exactly 1 onto those bounds.
                if (FlyingDirection.RIGHT == waitingToLandDirection) {
                    x += 1;
                    if (x == World.w.width) waitingToLandDirection = FlyingDirection.LEFT;
                } else {
                    x -= 1;
                    if (x == 0) waitingToLandDirection = FlyingDirection.RIGHT;
                }
                // Fuel drains only on the tics that move, and at zero the plane starts FALLING
                // instead.
                if (fuelLeft > 0) fuelLeft--;
                else state = PlaneState.FALLING;
            }
            break;

        case FLYINGTORUNWAY:
            // Here chosenEntity is the airstrip index given to clearToLand.
            Airstrip airstrip = World.w.airstrips.get(chosenEntity);
            Pos d = new Pos(airstrip.x + 8, airstrip.y - 10);
            double distFromAirstrip = Pos.dist(this, d);
            // Within 2 units of the approach point the plane is snapped 20 units right onto the
            // runway line and turned to π/2, so it then moves toward larger y.
            if (distFromAirstrip < 2) {
                state = PlaneState.RUNWAYDOWN;
                x = airstrip.x + 28;
                angle = Math.PI / 2;
            } else {
                moveToDestination(d, 1, false);
            }
            break;

        case RUNWAYDOWN:
            // 2 x slower than in-city.
            if (World.w.ticsElapsed % 2 != 0) {
                airstrip = World.w.airstrips.get(chosenEntity);
                d = new Pos(airstrip.x + 28, airstrip.y + 115);
                distFromAirstrip = Pos.dist(this, d);
                if (distFromAirstrip < 2) {
                    state = PlaneState.TARMACIDLE;
                } else {
                    // Speed is a twentieth of the remaining distance, so the roll slows near the
                    // stop point: 100 units out it moves 5, at 20 units it moves 1.
                    moveToDestination(d, distFromAirstrip / 20, false);
                }
            }
            break;

        case TAXI:
            // Each pass looks at the first remaining waypoint; waypoints already within 1 unit are
            // dropped and the next one starts with a fresh rotation.
            while (p_waypoints.size() > 0) {
                Pos p = p_waypoints.get(0);
                double dist = Pos.dist(this, p);
                if (dist < 1) {
                    p_waypoints.remove(0);
                    navigationMode = NavigationMode.HOLONOMIC_ROTATE;
                    continue;
                }
                switch (navigationMode) {
                case HOLONOMIC_ROTATE:
                    double newAngle = Math.atan2(p.y - y, p.x - x);
                    double ad = cleanAngle(newAngle - angle);
                    // Turns 0.05 rad per pass and snaps once the gap is within 0.05; because the
                    // case ends in continue, the whole turn finishes inside this one call. After
                    // the snap the gap is exactly zero, which sends the next pass to the else
                    // branch.
                    if (Math.abs(ad) > 0) {
                        if (Math.abs(ad) > 0.05) {
                            angle += (ad > 0 ? 0.05 : -.05);
                        } else {
                            angle = newAngle;
                        }
                    } else {
                        // With a waypoint after this one, the turn needed there is spread over 1 +
                        // (int)dist steps: dist 9.5 gives 10 steps, so a 0.3 rad turn is 0.03 per
                        // step and uses SKETCHY_TRANSLATE, while a 0.8 rad turn is 0.08 per step,
                        // above the 0.05 limit, and falls back to TRANSLATE.
                        if (p_waypoints.size() > 1) {
                            Pos nextPos = p_waypoints.get(1);
                            double newnewAngle = cleanAngle(Math.atan2(nextPos.y - p.y, nextPos.x - p.x) - newAngle);
                            numStepsToNextWaypoint = 1 + (int) dist;
                            targetAngle = newnewAngle / numStepsToNextWaypoint;
                            navigationMode = NavigationMode.SKETCHY_TRANSLATE;
                            // moveAngle keeps the heading to the current waypoint while angle
                            // drifts toward the next leg.
                            moveAngle = angle;
                            if (Math.abs(targetAngle) > .05) navigationMode = NavigationMode.TRANSLATE;
                        } else {
                            navigationMode = NavigationMode.TRANSLATE;
                        }
                    }
                    // Rotating does not use up the frame's move.
                    continue;
                case TRANSLATE:
                    x += Math.cos(angle) * 1.0;
                    y += Math.sin(angle) * 1.0;
                    break;
                case SKETCHY_TRANSLATE:
                    // The remaining distance is split over the remaining steps, so 9.5 units over
                    // 10 steps moves 0.95, then 8.55 / 9 = 0.95, keeping the line straight while
                    // the heading turns by targetAngle.
                    x += Math.cos(moveAngle) * (dist / numStepsToNextWaypoint);
                    y += Math.sin(moveAngle) * (dist / numStepsToNextWaypoint);
                    numStepsToNextWaypoint--;
                    angle += targetAngle;
                    break;
                }
                // Only 1 elem should move per frame.
                break;
            }
            // Path finished: the list is released and the plane is placed exactly at its
            // destination in the state taxi() recorded.
            if (p_waypoints.size() == 0) {
                p_waypoints = null;
                switch (afterWaypointsPlaneState) {
                case RUNWAYUP:
                    airstrip = World.w.airstrips.get(chosenEntity);
                    x = airstrip.x + 28;
                    angle = -Math.PI / 2;
                    state = PlaneState.RUNWAYUP;
                    break;
                case GATEUNLOADING:
                    Gate gate = World.w.gates.get(chosenEntity);
                    // Gates park the plane at gate.x + 34 facing π/2; unloading starts at 150 tics
                    // and loading at 200, before size scaling.
                    x = gate.x + 34;
                    y = gate.y;
                    angle = Math.PI / 2;
                    state = PlaneState.GATEUNLOADING;
                    countDown = 150;
                    break;
                case GATELOADING:
                    gate = World.w.gates.get(chosenEntity);
                    x = gate.x + 34;
                    y = gate.y;
                    angle = Math.PI / 2;
                    state = PlaneState.GATELOADING;
                    countDown = 200;
                    break;
                case REPAIRINPROGRESS:
                case FUELINPROGRESS:
                case CARGOINPROGRESS:
                case FOODINPROGRESS:
                    // Each depot state maps to its depot type and base countdown; the food time
                    // comes from the returned depot's own type, from 25 for SUSHI_3 to 350 for
                    // SUSHI_1.
                    Depot.DepotType depotType = Depot.DepotType.INVALID;
                    switch (afterWaypointsPlaneState) {
                    case REPAIRINPROGRESS: depotType = Depot.DepotType.REPAIR; countDown = 200; break;
                    case FUELINPROGRESS: depotType = Depot.DepotType.FUEL; countDown = 150; break;
                    case CARGOINPROGRESS: depotType = Depot.DepotType.CARGO; countDown = 250; break;
                    case FOODINPROGRESS:
                        depotType = Depot.DepotType.FOOD;
                        Depot depot = Depot.getDepot(World.w.depots, Depot.DepotType.FOOD, chosenEntity);
                        switch (depot.depotType) {
                        case FOOD: countDown = 100; break;
                        case SUSHI_1: countDown = 350; break;
                        case SUSHI_2: countDown = 150; break;
                        case SUSHI_3: countDown = 25; break;
                        }
                        break;
                    }
                    Depot depot = Depot.getDepot(World.w.depots, depotType, chosenEntity);
                    // Each orientation parks the plane on a corner of the 40-unit square at the
                    // depot's x and y, facing its centre (depot.x + 20, depot.y + 20): Q1 at (+40,
                    // 0) facing 3π/4, Q2 at (0, 0), Q3 at (0, +40), Q4 at (+40, +40).
                    switch (depot.depotOrientation) {
                    case Q1:
                        x = depot.x + 20 + 20;
                        y = depot.y - 20 + 20;
                        angle = 3 * Math.PI / 4;
                        break;
                    case Q2:
                        x = depot.x - 20 + 20;
                        y = depot.y - 20 + 20;
                        // 9π/4 is π/4 plus a full turn and is not wrapped here.
                        angle = 9 * Math.PI / 4;
                        break;
                    case Q3:
                        x = depot.x - 20 + 20;
                        y = depot.y + 20 + 20;
                        angle = 7 * Math.PI / 4;
                        break;
                    case Q4:
                        x = depot.x + 20 + 20;
                        y = depot.y + 20 + 20;
                        angle = 5 * Math.PI / 4;
                        break;
                    }
                    state = afterWaypointsPlaneState;
                    break;
                default:
                    // Abortion.
                    state = PlaneState.TARMACIDLE;
                    break;
                }
                // Scaling runs after every arrival; countDown is an int, so the result is
                // truncated: a MEDIUM plane at a SUSHI_3 depot gets 25 * 1.5 = 37.5, stored as 37.
                switch (size) {
                case MEDIUM: countDown *= 1.5; break;
                case LARGE:
                case FEDEX: countDown *= 2; break;
                }
            }
            break;

        case RUNWAYUP:
            // 2 x slower than in-city.
            if (World.w.ticsElapsed % 2 != 0) {
                airstrip = World.w.airstrips.get(chosenEntity);
                d = new Pos(airstrip.x + 28, airstrip.y - 10);
                distFromAirstrip = Pos.dist(this, d);
                if (distFromAirstrip < 5) {
                    state = PlaneState.FLYINGAWAY;
                } else {
                    // The distance is capped at 100, so speed rises while climbing: a plane
                    // starting near the runway head, about 110 units out, moves (115 - 100) / 20 =
                    // 0.75, and at 10 units it moves 5.25; within 5 it switches to FLYINGAWAY.
                    if (distFromAirstrip > 100) distFromAirstrip = 100;
                    moveToDestination(d, (115 - distFromAirstrip) / 20, false);
                }
            }
            break;

        case FLYINGAWAY:
            d = new Pos(520, -20);
            double df = Pos.dist(this, d);
            // Reaching the exit point (520, -20) calls Runway.save(), flags the plane dead and
            // adds numPoints to the score.
            if (df < 2) {
                Runway.save();
                dead = true;
                World.w.score += numPoints;
                World.w.playSound(World.Sound.SCORE);
            } else {
                moveToDestination(d, 1, false);
            }
            break;

        case GATEUNLOADING:
        case GATELOADING:
        case REPAIRINPROGRESS:
        case FUELINPROGRESS:
        case CARGOINPROGRESS:
        case FOODINPROGRESS:
            // Counting runs down to -1 before the service ends, so a countDown of 150 lasts 151
            // tics.
            countDown--;
            if (countDown < 0) {
            	World.w.playSound(World.Sound.ACTIONDONE);
            	// A finished meal adds bonus points by food variant: 7 for SUSHI_1 and 3 for
            	// SUSHI_2.
            	if (PlaneState.FOODINPROGRESS == state) {
            		Depot depot = Depot.getDepot(World.w.depots, Depot.DepotType.FOOD, chosenEntity);
            		switch (depot.depotType) {
            		case SUSHI_1: numPoints += 7; break;
            		case SUSHI_2: numPoints += 3; break;
            		}
            	}
                // The current state is passed so resetNeed knows which service just ended.
                resetNeed(state);
            }
            break;

        case FIRE_GROUND:
        case FIRE_HORIZON:
        	countDown--;
        	if (countDown < 0) {
        		dead = true;
        	}
        	break;

        case FALLING:
        	// Drops one unit per tic until y passes 65, then counts an incident and burns for 180
        	// tics (179 down to -1) before being flagged dead.
        	if (y > 65) {
        		World.w.numIncidentsRemaining--;
        		World.w.playSound(World.Sound.INCIDENT);
        		World.w.vibrate();
        		state = PlaneState.FIRE_HORIZON;
        		countDown = 179;
        	} else {
        		y += 1;
        	}
        }
    }

    /**
     * Records the airstrip index and starts the approach, which update() then flies.
     */
    public void clearToLand(int runwayIndex) {
        chosenEntity = runwayIndex;
        state = PlaneState.FLYINGTORUNWAY;
    }

    /**
     * Moves one step toward dd at the given speed. Each call in this class passes ground = false,
     * which faces dd at once, moves along that heading and updates waitingToLandDirection.
     */
    public void moveToDestination(Pos dd, double speed, boolean ground) {
        double newAngle = Math.atan2(dd.y - y, dd.x - x);
        if (ground) {
            // In ground mode the plane keeps moving along its current heading and turns at most
            // 0.02 rad per call; a raw heading gap above 0.6 rad zeroes the speed so it turns in
            // place.
            double ad = newAngle - angle;
            if (Math.abs(ad) > .6) speed = 0;
            while (ad > 2 * Math.PI) ad -= 2 * Math.PI;
            if (ad > Math.PI) ad -= 2* Math.PI;
            if (ad < -Math.PI) ad += 2* Math.PI;
            x += Math.cos(angle) * speed;
            y += Math.sin(angle) * speed;
            if (Math.abs(ad) > .02) {
                angle += (ad > 0 ? .02 : -.02);
            } else {
                angle = newAngle;
            }
        } else {
        	angle = newAngle;
        	this.x += Math.cos(angle) * speed;
        	this.y += Math.sin(angle) * speed;
        	// The circling direction follows the horizontal sign of the last heading.
        	waitingToLandDirection = Math.cos(angle) > 0 ? FlyingDirection.RIGHT : FlyingDirection.LEFT;
        }
    }

    /**
     * Builds the taxi path and switches to TAXI. A final approach point for the destination is
     * appended to waypointsI itself, so the caller's list grows by one; the path is then filled in
     * at unit spacing and thinned to points at least 10 units apart.
     */
    public void taxi(ArrayList<Pos> waypointsI, PlaneState afterWaypointsPlaneStateI, int chosenI) {
    	Pos d;
    	Pos lastKept;
    	switch (afterWaypointsPlaneStateI) {
    	case RUNWAYUP:
            Airstrip airstrip = World.w.airstrips.get(chosenI);
            // Runway head, 100 below the airstrip's y on the runway line; RUNWAYUP climbs from
            // here.
            d = new Pos(airstrip.x + 28, airstrip.y + 100);
            Log.d("Runway", "mickey mouse");
            waypointsI.add(d);
            break;
    	case GATEUNLOADING:
    	case GATELOADING:
        	Gate gate = World.w.gates.get(chosenI);
        	// Gates are approached at a fixed y of 319, in line with the gate's parking x.
        	d = new Pos(gate.x + 34, 319);
            waypointsI.add(d);
            break;
    	case REPAIRINPROGRESS:
    	case FUELINPROGRESS:
    	case CARGOINPROGRESS:
    	case FOODINPROGRESS:
            Depot.DepotType depotType = Depot.DepotType.INVALID;
            switch (afterWaypointsPlaneStateI) {
            case REPAIRINPROGRESS: depotType = Depot.DepotType.REPAIR; break;
            case FUELINPROGRESS: depotType = Depot.DepotType.FUEL; break;
            case CARGOINPROGRESS: depotType = Depot.DepotType.CARGO; break;
            case FOODINPROGRESS: depotType = Depot.DepotType.FOOD; break;
            }
            Depot depot = Depot.getDepot(World.w.depots, depotType, chosenI);
            // Depots are approached at (depot.x + 30, depot.y + 20), inside the parking square.
            d = new Pos(depot.x + 10 + 20, depot.y + 20);
            waypointsI.add(d);
            break;
    	default:
    		// Other states add no point, so the caller must supply at least one waypoint.
    		assert waypointsI.size() > 0;
    		break;
    	}

    	// Each segment starts at the previous waypoint, or at the plane for the first, and is
    	// sampled at each whole unit with coordinates truncated to int. The end point is never
    	// added since l stays below dist: a 3.5-unit segment yields samples at 0, 1, 2 and 3.
    	this.p_waypoints = new ArrayList<Pos>();
    	for (int i = 0; i < waypointsI.size(); ++i) {
    		Pos l1;
    		if (i == 0) l1 = this; else l1 = waypointsI.get(i - 1);
    		Pos l2 = waypointsI.get(i);
    		double l1x = l1.x;
    		double l1y = l1.y;
    		double l2x = l2.x;
    		double l2y = l2.y;
    		double dist = Pos.dist(l1, l2);
    		for (int l = 0; l < dist; ++l) {
    			d = new Pos((int)(l1x + l * (l2x - l1x) / dist), (int)(l1y + l * (l2y - l1y) / dist));
    			// Samples of the first segment within 5 units of the plane are skipped.
    			if (i > 0 || Pos.dist(this, d) > 5) p_waypoints.add(d);
    		}
    	}

    	// Thinning walks from the plane and drops any point closer than 10 to the last kept one;
    	// --i keeps the index on the element that shifted into the removed slot. The path may end
    	// short of the approach point, which the snap in update() makes up.
    	if (p_waypoints.size() > 0) {
    	    lastKept = this;
    	    for (int i = 0; i < p_waypoints.size(); ++i) {
            	d = p_waypoints.get(i);
            	if (Pos.dist(lastKept, d) < 10) {
            		p_waypoints.remove(i);
            		--i;
            	} else {
            		lastKept = d;
            	}
        	}
    	}

    	this.afterWaypointsPlaneState = afterWaypointsPlaneStateI;
        this.chosenEntity = chosenI;
        this.state = PlaneState.TAXI;
        navigationMode = NavigationMode.HOLONOMIC_ROTATE;
    }

    /**
     * Decides the next need after completedState ends. Services chain as unload, repair, fuel,
     * then passengers, and loading, food, then depart; each city draw either stops the chain with
     * a need and TARMACIDLE, or recurses as if the next service were already done.
     */
    void resetNeed(PlaneState completedState) {
    	switch (completedState) {
    	case GATEUNLOADING:
        	switch (World.w.city) {
        	case HONGKONG:
        	case NEWYORK:
        		// Hong Kong and New York need a repair when randomInt(0, 5) gives 0; other cities
        		// go straight on.
        		if (Runway.randomInt(0, 5) == 0) {
        			need = Need.REPAIR;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	}
    		resetNeed(PlaneState.REPAIRINPROGRESS);
    		break;

    	case GATELOADING:
        	switch (World.w.city) {
        	case GENEVA:
        		if (Runway.randomInt(0, 3) == 0) {
        			need = Need.FOOD;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case DUBAI:
        		if (Runway.randomInt(0, 3) == 0) {
        			need = Need.FOOD;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case HONGKONG:
        		if (Runway.randomInt(0, 5) == 0) {
        			need = Need.FOOD;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case NEWYORK:
        		if (Runway.randomInt(0, 5) == 0) {
        			need = Need.FOOD;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case TOKYO:
        		// Tokyo needs food whenever the draw is below 2, so most of its planes wait for
        		// food.
        		if (Runway.randomInt(0, 2) < 2) {
        			need = Need.FOOD;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	}
    		resetNeed(PlaneState.FOODINPROGRESS);
    		break;

    	case REPAIRINPROGRESS:
        	// Tokyo has no case here, so it always goes straight to passengers.
        	switch (World.w.city) {
        	case HONOLULU:
        		if (Runway.randomInt(0, 1) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case SANFRANCISCO:
        		if (Runway.randomInt(0, 1) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
    		case GENEVA:
    			if (Runway.randomInt(0, 3) == 0) {
    				need = Need.FUEL;
    				state = PlaneState.TARMACIDLE;
    				return;
    			}
    			break;
        	case DUBAI:
        		if (Runway.randomInt(0, 3) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case HONGKONG:
        		if (Runway.randomInt(0, 5) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	case NEWYORK:
        		if (Runway.randomInt(0, 5) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
         	case LONDON:
        		if (Runway.randomInt(0, 1) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
         	case SYDNEY:
        		if (Runway.randomInt(0, 7) == 0) {
        			need = Need.FUEL;
        			state = PlaneState.TARMACIDLE;
        			return;
        		}
        		break;
        	}
    		resetNeed(PlaneState.FUELINPROGRESS);
    		break;

    	case FUELINPROGRESS:
    		need = Need.PASSENGERS;
	 		// state is still GATEUNLOADING only when the chain began at a finished unload, so
	 		// loading starts in place with 150 tics, not scaled by size; otherwise the plane waits
	 		// on the tarmac for passengers.
	 		if (state == PlaneState.GATEUNLOADING) {
				state = PlaneState.GATELOADING;
				countDown = 150;
				return;
			}
            state = PlaneState.TARMACIDLE;
    		break;

    	case CARGOINPROGRESS:
    	case FOODINPROGRESS:
    		need = Need.DEPART;
    		state = PlaneState.TARMACIDLE;
    	}
    }

    /**
     * Writes a debug line with the caller's plane index, the state name and the position truncated
     * to int.
     */
    public void logMessage(int i) {
    	String stateS = "";
    	switch (state) {
        case WAITINGTOLAND: stateS = "WAITINGTOLAND"; break;
        case FLYINGTORUNWAY: stateS = "FLYINGTORUNWAY"; break;
        case RUNWAYDOWN: stateS = "RUNWAYDOWN"; break;
        case TAXI: stateS = "TAXI"; break;
        case RUNWAYUP: stateS = "RUNWAYUP"; break;
        case FLYINGAWAY: stateS = "FLYINGAWAY"; break;
        case GATEUNLOADING: stateS = "GATEUNLOADING"; break;
        case GATELOADING: stateS = "GATELOADING"; break;
        case REPAIRINPROGRESS: stateS = "REPAIRINPROGRESS"; break;
        case FUELINPROGRESS: stateS = "FUELINPROGRESS"; break;
        case CARGOINPROGRESS: stateS = "CARGOINPROGRESS"; break;
        case FOODINPROGRESS: stateS = "FOODINPROGRESS"; break;
        case TARMACIDLE: stateS = "TARMACIDLE"; break;
        case FIRE_GROUND: stateS = "FIRE_GROUND"; break;
        case FIRE_HORIZON: stateS = "FIRE_HORIZON"; break;
        case FALLING: stateS = "FALLING"; break;
    	}
    	Log.d("Runway", "Plane " + i + " " + stateS + " (" + (int)x + "," + (int)y + ")");
    }

}
