package io.github.quavotor.voidworks.dragon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** Routes void dragons between their owners' wells: planning loads, answering calls, carrying
 * riders, unloading, laying eggs, healing and taking the harms of diving. */
public final class Routing {

    /** Most legs a dragon takes within one step, so it cannot loop forever. */
    private static final int MOST_LEGS = 8;

    private final Wells wells;
    private final Owners owners;
    private final Dive dive;
    private final Harm harm;
    /**
     * Ticks a dragon spends at each loading, unloading, waiting and setting-down stop.
     */
    private final int stopTicks;

    /** The life of each line of dragons. */
    private final Map<Line, Life> lives = new EnumMap<>(Line.class);

    /**
     * One cargo per line; a dragon's line chooses its cargo and its life.
     */
    private final Map<Line, Cargo> cargoes = new EnumMap<>(Line.class);

    /** The matter line's cargo, kept apart for {@link #payable}. */
    private final MatterCargo matter;

    public Routing(
            Wells wells,
            Hatches hatches,
            Owners owners,
            Dive dive,
            Harm harm,
            long load,
            long matterLoad,
            Toll toll,
            int stopTicks,
            Life moteLife,
            Life matterLife) {
        this.wells = wells;
        this.owners = owners;
        this.dive = dive;
        this.harm = harm;
        this.stopTicks = stopTicks;
        lives.put(Line.MOTE, moteLife);
        lives.put(Line.MATTER, matterLife);
        cargoes.put(Line.MOTE, new MoteCargo(wells, load));
        // The matter cargo is both put in the map and kept in its own field.
        matter = new MatterCargo(hatches, wells, matterLoad, toll);
        cargoes.put(Line.MATTER, matter);
    }

    /** Routing without hatches or toll, both lines living by the same {@code stages} and
     * {@code eggMotes}. */
    public Routing(
            Wells wells,
            Owners owners,
            Dive dive,
            Harm harm,
            long load,
            int stopTicks,
            long eggMotes,
            LifeStages stages) {
        // Both lines get a separate Life built from the same stages and egg cost. Matter carries a
        // load of 1.
        this(
                wells,
                Hatches.NONE,
                owners,
                dive,
                harm,
                load,
                1,
                Toll.FREE,
                stopTicks,
                new Life(stages, eggMotes),
                new Life(stages, eggMotes));
    }

    /** What {@code hatch} owes, seen from the owner's stop at {@code well}; empty if the well is
     * not on any of the owner's stops. */
    public Optional<Payable> payable(UUID owner, Place well, Place hatch) {
        // Empty when the well belongs to none of the owner's stops. The matter cargo then weighs
        // the hatch against all of the owner's stops.
        return stop(owner, well).flatMap(from -> matter.payable(hatch, from, stops(owner)));
    }

    /** Moves every dragon on to {@code now}; returns the dragons that died, already removed. */
    public List<VoidDragonRecord> step(VoidDragons dragons, long now) {
        var died = new ArrayList<VoidDragonRecord>();
        // A snapshot is walked, so removing or updating dragons inside the loop does not disturb
        // the iteration. Later dragons still see earlier dragons' new states through
        // dragons.all().
        for (var dragon : List.copyOf(dragons.all())) {
            // Each pass applies at most one transition. The loop stops early once next returns an
            // equal record.
            for (int legs = 0; legs < MOST_LEGS; legs++) {
                // a dragon ending its last stop lays what it can; one left short of a further egg dies
                if (endsItsLastStop(dragon, now)) {
                    var laid = laying(dragon, dragon.rest());
                    // laying stops at the first refusal by the wells. A dragon left holding a
                    // whole egg's worth because the wells refused therefore survives.
                    if (laid.towardEgg() < life(laid).perEgg()) {
                        dragons.remove(laid.id());
                        died.add(laid);
                        break;
                    }
                    dragons.update(laid);
                    dragon = laid;
                }
                var next = next(dragons, dragon, now);
                if (next.equals(dragon)) {
                    break;
                }
                dragons.update(next);
                dragon = next;
            }
        }
        return died;
    }

    /** Whether the dragon has outlived its stages, carries nothing, has finished a stop and rests
     * at a loaded well. */
    private boolean endsItsLastStop(VoidDragonRecord dragon, long now) {
        // All four must hold. Without a loaded well at its rest, a spent dragon neither lays nor
        // dies and simply goes on.
        return stages(dragon).outlived(dragon.cargo())
                && dragon.carried() == 0
                && dragon.trip().filter(trip -> trip.divingTo().isEmpty() && trip.until() <= now).isPresent()
                && wells.loaded(dragon.rest());
    }

    /** The dragon's next state: diving on, finishing a leg, answering a call, planning or going
     * to rest. */
    private VoidDragonRecord next(VoidDragons dragons, VoidDragonRecord dragon, long now) {
        if (dragon.trip().isPresent()) {
            var trip = dragon.trip().get();
            var to = trip.divingTo();
            // a dragon still diving covers the ground since it was last counted
            if (to.isPresent() && trip.toCover() > 0 && trip.countedTo() < now) {
                return dived(dragon, trip, to.get(), now);
            }
            // The leg ends only when its time is up. A ridden dragon that is not diving holds its
            // leg until the rider leaves.
            if (trip.until() <= now && (to.isEmpty() == false || owners.riding(dragon.id()) == false)) {
                return switch (trip.leg()) {
                    case TO_SOURCE -> load(dragons, dragon, trip, now);
                    case LOADING ->
                        answer(dragons, dragon, Optional.of(trip), now)
                                .orElseGet(() -> setOff(dragon, trip.then(Trip.Leg.TO_DESTINATION, now), now));
                    case TO_DESTINATION -> unload(dragons, dragon, trip, now);
                    case UNLOADING ->
                        answer(dragons, dragon, Optional.of(trip), now).orElseGet(() -> dragon.on(Optional.empty()));
                    case TO_CALL ->
                        dragon.resting(trip.added().orElseThrow())
                                .on(Optional.of(trip.then(Trip.Leg.WAITING, now + stopTicks)));
                    // a dragon keeps waiting while its owner still calls it there
                    case WAITING -> owners.calling(dragon.owner()).equals(trip.added()) ? dragon : goOn(dragon, trip, now);
                    case TO_PICKED -> drop(dragons, dragon, trip, now);
                    case SETTING_DOWN -> answer(dragons, dragon, Optional.of(trip), now).orElseGet(() -> goOn(dragon, trip, now));
                };
            }
            return dragon;
        }
        // A ridden dragon without a trip stays put.
        if (owners.riding(dragon.id())) {
            return dragon;
        }
        // an idle dragon answers a call first
        return answer(dragons, dragon, Optional.empty(), now).orElseGet(() -> dragon.load().isEmpty()
                ? planOrGoToRest(dragons, dragon, now)
                : send(dragons, dragon, now));
    }

    /** Plans a trip for an empty dragon; with nothing to plan and not at one of its owner's stops,
     * it sets off for the soonest reached one. */
    private VoidDragonRecord planOrGoToRest(VoidDragons dragons, VoidDragonRecord dragon, long now) {
        var ready = plan(dragons, dragon, now);
        // Any plan is kept. With no plan, a dragon already at one of its owner's stops stays
        // there.
        if (ready.equals(dragon) == false || stop(dragon.owner(), dragon.rest()).isPresent()) {
            return ready;
        }
        // It heads for the nearest well of the soonest-reached stop. If the owner has no stops, it
        // stays.
        return stops(dragon.owner()).stream()
                .map(stop -> stop.nearest(dragon.rest(), dive))
                .min(dive.soonestFrom(dragon.rest()))
                .map(well -> setOff(dragon, alone(well), now))
                .orElse(dragon);
    }

    /** The outcome of asking a dragon for a ride. */
    public enum Ride {
        DIVING,
        CANNOT,
        NO_ROOM
    }

    /** Has the dragon {@code id} carry its rider to {@code picked}, if it rests at one of its
     * owner's stops, is not diving and {@code picked} is on a stop of its owner. */
    public Ride ride(VoidDragons dragons, UUID id, Place picked, long now) {
        var found = dragons.get(id)
                .filter(dragon -> dragon.trip().flatMap(Trip::divingTo).isEmpty())
                .filter(dragon -> stop(dragon.owner(), picked).isPresent());
        // Empty if the dragon is missing or diving, if picked is not on an owner's stop, or if the
        // dragon does not rest at one.
        var at = found.flatMap(dragon -> stop(dragon.owner(), dragon.rest()));
        if (at.isEmpty()) {
            return Ride.CANNOT;
        }
        var dragon = found.get();
        // its standing trip, if any, goes on after the ride
        var trip = dragon.trip()
                .orElseGet(() -> alone(picked))
                .adding(Trip.Leg.TO_PICKED, picked);
        // Returning NO_ROOM leaves the dragon as it was.
        var diving = diveAsRidden(dragon, at, trip, now);
        if (diving.isEmpty()) {
            return Ride.NO_ROOM;
        }
        dragons.update(diving.get());
        return Ride.DIVING;
    }

    /** Sets the dragon diving, ridden, to the trip's added place: healed at {@code at} first, and
     * lightened to the share of its load the shorter ridden dive allows; empty if it cannot shed
     * enough. */
    private Optional<VoidDragonRecord> diveAsRidden(VoidDragonRecord dragon, Optional<Stop> at, Trip trip, long now) {
        // The healing is only reckoned here, to time the dive at the healed speed. It is applied
        // later, by healed.
        int healing = at.map(stop -> healing(dragon, stop)).orElse(0);
        int speed = stages(dragon).speed(dragon.healed(healing));
        // Ticks unridden, rounded up. For example, 30 dive ticks at speed 40 give ceil(3000 / 40)
        // = 75.
        long unridden = Math.ceilDiv(dive.ticks(dragon.rest(), trip.added().orElseThrow()) * VoidDragonRecord.WHOLE_SPEED, speed);
        long ridden = dive.ridden(unridden);
        // The load is kept in proportion to the shortened dive. A loadOf of 64 with 45 ridden and
        // 75 unridden ticks keeps 64 * 45 / 75 = 38.
        long keep = ridden == unridden ? dragon.carried() : loadOf(dragon) * ridden / unridden;
        // Shedding has to leave motes for the healing. Without a stop at the rest, no shedding is
        // possible.
        Optional<VoidDragonRecord> lightened = dragon.carried() <= keep
                ? Optional.of(dragon)
                : at.flatMap(stop -> cargo(dragon)
                                .shed(dragon.load(), dragon.rest(), stop, keep, healing * harm.motesPerPoint()))
                        .map(dragon::carrying);
        if (lightened.isEmpty()) {
            return Optional.empty();
        }
        var healed = healed(lightened.get());
        int healedSpeed = stages(healed).speed(healed);
        // The trip's claim shrinks to the lightened load. A length of ridden * healedSpeed,
        // divided by healedSpeed the way setOff's length is divided, lasts ridden ticks.
        return Optional.of(healed.on(Optional.of(trip.claimingAtMost(healed.load())
                .diving(now, ridden * healedSpeed, healedSpeed))));
    }

    /** Answers the owner's call to one of its stops, unless another of the owner's dragons is
     * nearer and idle, already answers it or already stops there. */
    private Optional<VoidDragonRecord> answer(VoidDragons dragons, VoidDragonRecord dragon, Optional<Trip> onward, long now) {
        // A call is skipped if it is not on an owner's stop or if a nearer idle dragon exists. It
        // is also skipped if any same-owner dragon, this one included, already answers it, or if
        // another same-owner dragon already stands there.
        return owners.calling(dragon.owner())
                .filter(called -> stop(dragon.owner(), called).isPresent())
                .filter(called -> nearerWithNothingToDo(dragons, dragon, called) == false)
                .filter(called -> dragons.all().stream()
                        .noneMatch(other -> other.owner().equals(dragon.owner())
                                && (other.trip()
                                                .filter(trip -> trip.answering(called))
                                                .isPresent()
                                        || (other.id().equals(dragon.id()) == false
                                                && stoppedAt(other, called)))))
                .map(called -> {
                    // A standing trip is kept, with the call added onto it, so it resumes after
                    // the wait.
                    var added = onward.orElseGet(() -> alone(called)).adding(Trip.Leg.TO_CALL, called);
                    // already there, it just waits
                    return called.equals(dragon.rest())
                            ? dragon.on(Optional.of(added.then(Trip.Leg.WAITING, now + stopTicks)))
                            : setOffToCall(dragon, added, now);
                });
    }

    /** Sets off to a call diving as if ridden, or plainly if that is not possible. */
    private VoidDragonRecord setOffToCall(VoidDragonRecord dragon, Trip trip, long now) {
        // If the rest is on no stop, no shedding is possible, so riding works only if the load
        // already fits.
        return diveAsRidden(dragon, stop(dragon.owner(), dragon.rest()), trip, now)
                .orElseGet(() -> setOff(dragon, trip, now));
    }

    /** Whether another idle, unridden dragon of the same owner rests sooner reached from
     * {@code called}. */
    private boolean nearerWithNothingToDo(VoidDragons dragons, VoidDragonRecord dragon, Place called) {
        var soonest = dive.soonestFrom(called);
        return dragons.all().stream().anyMatch(other -> other.owner().equals(dragon.owner())
                && other.id().equals(dragon.id()) == false
                && other.trip().isEmpty()
                && owners.riding(other.id()) == false
                && soonest.compare(other.rest(), dragon.rest()) < 0);
    }

    /** Whether {@code dragon} rests at {@code place} and is not diving. */
    private static boolean stoppedAt(VoidDragonRecord dragon, Place place) {
        return dragon.rest().equals(place) && dragon.trip().flatMap(Trip::divingTo).isEmpty();
    }

    /** A trip to {@code place} with no source and no claim. */
    private static Trip alone(Place place) {
        return Trip.planned(Optional.empty(), place, 0, false, Trip.Leg.TO_DESTINATION);
    }

    /** Goes on with what the trip still claims, or ends it. */
    private VoidDragonRecord goOn(VoidDragonRecord dragon, Trip trip, long now) {
        // Once the claim is spent the trip ends where the dragon is.
        return trip.claimed() > 0 ? setOff(dragon, trip.goingOn(), now) : dragon.on(Optional.empty());
    }

    /** Sets the rider down at the trip's added place, putting there what that stop needs of the
     * load. */
    private VoidDragonRecord drop(VoidDragons dragons, VoidDragonRecord dragon, Trip trip, long now) {
        var place = trip.added().orElseThrow();
        var stopped = dragon.resting(place);
        var handled = stop(dragon.owner(), place)
                .map(stop -> cargo(dragon).put(stopped.load(), place, stop, need(dragons, stop, dragon), false));
        var left = handled.map(put -> stopped.carrying(put.load())).orElse(stopped);
        var dropped = stopped.carried() - left.carried();
        // Egg credit and laying happen only when something was actually put.
        var settled = dropped > 0 ? laying(unloaded(left, dropped), place) : left;
        return settled.on(Optional.of(trip.claimingAtMost(settled.load())
                .then(Trip.Leg.SETTING_DOWN, now + stopTicks)
                .seen(unloading(stopped, handled))));
    }

    /**
     * The stack shown is the one the load had before the put.
     */
    private static Optional<Handling> unloading(VoidDragonRecord dragon, Optional<Cargo.Handled> put) {
        // nothing is shown when the load had no stack before the put
        return put.filter(on -> dragon.load().firstStack().isPresent())
                .map(on -> Handling.unloading(on.passing(), dragon.load().firstStack()));
    }

    /** Plans a trip for an empty dragon: to the stop needing the most that some stop can supply,
     * from the best such source. */
    private VoidDragonRecord plan(VoidDragons dragons, VoidDragonRecord dragon, long now) {
        var owned = stops(dragon.owner());
        // Stops are tried from most to least needing. The sort is stable, so ties keep the stops'
        // order.
        var destinations = owned.stream()
                .filter(stop -> need(dragons, stop, dragon) > 0)
                .sorted(Comparator.<Stop>comparingLong(stop -> need(dragons, stop, dragon))
                        .reversed())
                .toList();
        for (var destination : destinations) {
            var source = owned.stream()
                    .filter(stop -> deliverable(dragons, stop, destination, dragon) > 0)
                    .max(cargo(dragon).sources(destination));
            if (source.isPresent()) {
                // The source well is the one nearest the dragon; the destination well is the one
                // nearest that source well.
                var from = source.get().nearest(dragon.rest(), dive);
                var planned = Trip.planned(Optional.of(from), destination.nearest(from, dive), 0, false, Trip.Leg.TO_SOURCE);
                return setOff(
                        dragon,
                        cargo(dragon)
                                .planning(
                                        planned,
                                        source.get(),
                                        destination,
                                        loadOf(dragon),
                                        loading(dragons, source.get(), dragon),
                                        bound(dragons, destination, dragon)),
                        now);
            }
        }
        // Returning the record unchanged tells the caller nothing was planned.
        return dragon;
    }

    /** Loads at the trip's source for its destination; ends the trip if either is no longer a
     * stop of the owner or nothing could be taken. */
    private VoidDragonRecord load(VoidDragons dragons, VoidDragonRecord dragon, Trip trip, long now) {
        var from = trip.source().orElseThrow();
        var stopped = dragon.resting(from);
        var source = stop(dragon.owner(), from);
        var destination = stop(dragon.owner(), trip.destination());
        // If either stop has gone, the trip ends at the source place without taking anything.
        if (source.isEmpty() || destination.isEmpty()) {
            return stopped.on(Optional.empty());
        }
        var taken = cargo(dragon)
                .take(
                        source.get(),
                        from,
                        destination.get(),
                        loadOf(dragon),
                        loading(dragons, source.get(), dragon),
                        bound(dragons, destination.get(), dragon));
        var handled = taken.load();
        if (handled.isEmpty()) {
            return stopped.on(Optional.empty());
        }
        // Eggs already saved for are laid at the source on arrival.
        var loading = laying(stopped.carrying(handled), from);
        return loading.on(Optional.of(trip.claiming(handled)
                .then(Trip.Leg.LOADING, now + stopTicks)
                .seen(handled.firstStack().map(first -> Handling.loading(taken.passing())))));
    }

    /** Unloads at the trip's destination: what it needs, or as much as it has room for when
     * stowing; ends the trip if nothing was put. */
    private VoidDragonRecord unload(VoidDragons dragons, VoidDragonRecord dragon, Trip trip, long now) {
        var stopped = dragon.resting(trip.destination());
        // A stowing trip fills the stop's room; any other trip fills only its need.
        var handled = stop(dragon.owner(), trip.destination())
                .map(stop ->
                        cargo(dragon)
                                .put(
                                        stopped.load(),
                                        trip.destination(),
                                        stop,
                                        trip.stow() ? cargo(dragon).room(stop) : need(dragons, stop, dragon),
                                        trip.stow()));
        var left = handled.map(put -> stopped.carrying(put.load())).orElse(stopped);
        var put = stopped.carried() - left.carried();
        // If nothing was put, the trip ends and the load stays aboard.
        if (put == 0) {
            return stopped.on(Optional.empty());
        }
        return laying(unloaded(left, put), trip.destination()).on(Optional.of(
                trip.claimingNothing().then(Trip.Leg.UNLOADING, now + stopTicks).seen(unloading(stopped, handled))));
    }

    /** The dragon after delivering {@code amount}, credited toward its eggs. */
    private VoidDragonRecord unloaded(VoidDragonRecord dragon, long amount) {
        // The egg credit for the amount depends on the dragon's stage and its cargo so far.
        return dragon.unloaded(amount, stages(dragon).towardEggs(dragon.cargo(), amount));
    }

    /** How much the dragon may carry at its stage. */
    private long loadOf(VoidDragonRecord dragon) {
        return stages(dragon).load(cargo(dragon).load(), dragon.cargo());
    }

    /** Lays as many whole eggs at {@code at} as the dragon has saved toward and the wells accept. */
    private VoidDragonRecord laying(VoidDragonRecord dragon, Place at) {
        var perEgg = life(dragon).perEgg();
        var laid = 0L;
        // Only whole eggs are laid, and laying stops at the first refusal. towardEgg 250 with
        // perEgg 100 lays at most 2 and leaves 50. perEgg must be non-zero.
        while (laid < dragon.towardEgg() / perEgg && wells.lay(at, dragon.line())) {
            laid++;
        }
        return dragon.laid(laid * perEgg);
    }

    /** Sends a loaded dragon to the stop needing the most of its load, or else to the stop with
     * the most room to stow it. */
    private VoidDragonRecord send(VoidDragons dragons, VoidDragonRecord dragon, long now) {
        var owned = stops(dragon.owner());
        // The max is taken before the need filter, so if the top need is 0, no destination is
        // chosen.
        var destination = owned.stream()
                .filter(stop -> cargo(dragon).wants(stop, dragon.load()))
                .max(Comparator.comparingLong(stop -> need(dragons, stop, dragon)))
                .filter(stop -> need(dragons, stop, dragon) > 0);
        if (destination.isPresent()) {
            // The claim never exceeds the load or the need.
            long claim = Math.min(dragon.carried(), need(dragons, destination.get(), dragon));
            return setOff(
                    dragon,
                    Trip.planned(Optional.empty(), destination.get().nearest(dragon.rest(), dive), 0, false, Trip.Leg.TO_DESTINATION)
                            .claiming(claim, dragon.load().items()),
                    now);
        }
        // Failing that, the load is stowed at the stop with the most unclaimed room.
        var returning = owned.stream()
                .max(Comparator.comparingLong(stop -> room(dragons, stop, dragon)))
                .filter(stop -> room(dragons, stop, dragon) > 0);
        if (returning.isPresent()) {
            long room = Math.min(dragon.carried(), room(dragons, returning.get(), dragon));
            return setOff(
                    dragon,
                    Trip.planned(Optional.empty(), returning.get().nearest(dragon.rest(), dive), room, true, Trip.Leg.TO_DESTINATION),
                    now);
        }
        // With nowhere to take its load, the dragon stays idle and loaded.
        return dragon;
    }

    /** Sets the dragon diving toward the trip's next place, healed first unless it is already
     * there. */
    private VoidDragonRecord setOff(VoidDragonRecord dragon, Trip trip, long now) {
        var to = trip.divingTo().orElseThrow();
        // A dragon diving to where it already rests is not healed.
        var healed = to.equals(dragon.rest()) ? dragon : healed(dragon);
        return healed.on(Optional.of(trip.diving(
                now, dive.ticks(dragon.rest(), to) * VoidDragonRecord.WHOLE_SPEED, stages(healed).speed(healed))));
    }

    /** Covers the dive up to {@code now}, weakened by the harm of crossing from the dragon's
     * rest's dimension to {@code to}'s. */
    private VoidDragonRecord dived(VoidDragonRecord dragon, Trip trip, Place to, long now) {
        var stages = stages(dragon);
        // The harm runs from the previous count to the new one. The speeds before and after the
        // wear are passed on, so the rest of the dive can be re-timed.
        var covered = trip.divedTo(now, stages.speed(dragon));
        var worn = dragon.weakened(harm.weakening(dragon.rest().dimension(), to.dimension(), trip.countedTo(), covered));
        return worn.on(Optional.of(trip.covered(covered, stages.speed(dragon), stages.speed(worn))));
    }

    /** Heals the dragon with motes taken from the wells of the stop it rests at. */
    private VoidDragonRecord healed(VoidDragonRecord dragon) {
        var place = dragon.rest();
        var at = stop(dragon.owner(), place);
        if (at.isEmpty()) {
            return dragon;
        }
        // The motes owed are whole points times motesPerPoint. Each well is drawn on in the stop's
        // order, up to what it holds.
        long owed = healing(dragon, at.get()) * harm.motesPerPoint();
        long paid = 0;
        for (var held : at.get().motes().entrySet()) {
            if (paid == owed) {
                break;
            }
            paid += wells.take(place, held.getKey(), Math.min(owed - paid, held.getValue()));
        }
        // Motes short of a whole point restore nothing: with motesPerPoint 4, a payment of 10
        // heals 2. The cast throws if the result exceeds int.
        return dragon.healed(Math.toIntExact(paid / harm.motesPerPoint()));
    }

    /** The health points the stop's motes can restore, up to full health. */
    private int healing(VoidDragonRecord dragon, Stop stop) {
        // Health is capped at 100. At health 70, with 50 motes at 4 per point, this gives min(30,
        // 12) = 12. motesPerPoint must be non-zero.
        return (int) Math.min(VoidDragonRecord.FULL_HEALTH - dragon.health(), stop.total() / harm.motesPerPoint());
    }

    /** The owner's wells grouped into stops by network, in the order the wells come. */
    private List<Stop> stops(UUID owner) {
        // Wells with an equal network set form one stop, in first-seen order. Stops are rebuilt on
        // every call, so they follow the current wells.
        var byNetwork = new LinkedHashMap<Set<Place>, List<Wells.Well>>();
        for (var well : wells.of(owner)) {
            byNetwork.computeIfAbsent(well.network(), network -> new ArrayList<>()).add(well);
        }
        return byNetwork.values().stream().map(Stop::new).toList();
    }

    /** The owner's stop holding {@code place}, if any. */
    private Optional<Stop> stop(UUID owner, Place place) {
        // When several stops hold the place, the first wins.
        return stops(owner).stream().filter(stop -> stop.has(place)).findFirst();
    }

    private Life life(VoidDragonRecord dragon) {
        return lives.get(dragon.line());
    }

    private LifeStages stages(VoidDragonRecord dragon) {
        return life(dragon).stages();
    }

    private Cargo cargo(VoidDragonRecord dragon) {
        return cargoes.get(dragon.line());
    }

    /** What {@code from} can still offer {@code to}, given the other dragons' trips. */
    private long deliverable(VoidDragons dragons, Stop from, Stop to, VoidDragonRecord dragon) {
        return cargo(dragon).offer(from, to, loading(dragons, from, dragon), bound(dragons, to, dragon));
    }

    /** What the stop still lacks after the other dragons' trips bound for it. */
    private long need(VoidDragons dragons, Stop stop, VoidDragonRecord dragon) {
        return cargo(dragon).shortfall(stop, bound(dragons, stop, dragon));
    }

    /** The stop's room left after what the other dragons bound for it claim. */
    private long room(VoidDragons dragons, Stop stop, VoidDragonRecord dragon) {
        // Other trips' claims are taken from the room; the result never drops below 0.
        long guarded =
                bound(dragons, stop, dragon).stream().mapToLong(Trip::claimed).sum();
        long room = cargo(dragon).room(stop);
        return Math.max(0, room - guarded);
    }

    /** The other dragons' trips bound for the stop. */
    private static List<Trip> bound(VoidDragons dragons, Stop stop, VoidDragonRecord dragon) {
        // A trip counts if its destination lies anywhere in the stop's network.
        return trips(dragons, dragon, trip -> stop.network().contains(trip.destination()));
    }

    /** The other dragons' trips on their way to load at {@code from}. */
    private static List<Trip> loading(VoidDragons dragons, Stop from, VoidDragonRecord dragon) {
        // Only trips still heading to load count. Once loaded, a trip no longer holds the source.
        return trips(dragons, dragon,
                trip -> trip.leg() == Trip.Leg.TO_SOURCE && trip.source().filter(from.network()::contains).isPresent());
    }

    /** The trips of the other dragons of the same line that match {@code such}. */
    private static List<Trip> trips(VoidDragons dragons, VoidDragonRecord dragon, Predicate<Trip> such) {
        // The dragon itself and dragons of the other line never count.
        return dragons.all().stream()
                .filter(other -> other.id().equals(dragon.id()) == false
                        && other.line() == dragon.line())
                .flatMap(other -> other.trip().stream())
                .filter(such)
                .toList();
    }
}
