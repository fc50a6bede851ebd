/**
 * A chat room entry as a profile target. ProfileScreen passes its commands on and puts its
 * picture in the first row.
 */
public abstract class RoomChat extends ChatEntry {
}
