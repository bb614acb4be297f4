// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): chunks made on demand.
package net.minecraft;


public class class_3215 {
    private final class_3218 world;
    private final class_3227 light = new class_3227();

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** getWorldChunk: every chunk of the flat world is loaded on first use. */
    public class_2818 method_21730(int x, int z) {
        return world.method_8497(x, z);
    }

    public class_3227 method_17293() {
        return light;
    }

    private final java.util.List<Ticket> tickets = new java.util.ArrayList<>();

    /** A chunk ticket: its type, the chunk it is on, and how many chunks around it keeps. */
    public record Ticket(class_3230 type, class_1923 pos, int radius) {
    }

    /** addTicket(type, pos, radius): every chunk of the flat world is loaded anyway; the ticket is kept. */
    public void method_66009(class_3230 type, class_1923 pos, int radius) {
        Ticket ticket = new Ticket(type, pos, radius);
        if (!tickets.contains(ticket)) tickets.add(ticket);
    }

    /** removeTicket(type, pos, radius). */
    public void method_66010(class_3230 type, class_1923 pos, int radius) {
        tickets.remove(new Ticket(type, pos, radius));
    }

    /** The tickets held, for reading. */
    public java.util.List<Ticket> getTickets() {
        return tickets;
    }
}
