package com.renribex.event;

import launcher.Launcher;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class CommandJobsTest {

    @Test
    void explore() throws Exception {
        Launcher l = Launcher.get();
        ServerPlayer p = l.player();
        ServerLevel level = l.server.overworld();
        p.teleportTo(level, 100000.5, 64, 0.5, 0, 0);
        System.out.println("T " + level.getGameTime() + " " + level.getDayTime());
        System.out.println("A " + l.run("orchorde status"));
        System.out.println("B " + l.run("orchorde 1"));
        int from = p.receivedMessages.size();
        l.tick(620);
        System.out.println("C " + l.messagesSince(from));
        int n = 0;
        for (Entity e : level.getAllEntities()) if (e instanceof Mob m && m.getPersistentData().getBoolean("orc_horde_member")) { n++; System.out.println("  " + e.getType() + " d=" + Math.sqrt(Math.pow(e.getX()-p.getX(),2)+Math.pow(e.getZ()-p.getZ(),2)) + " y=" + e.getY()); }
        System.out.println("D " + l.run("orchorde status"));
        System.out.println("E " + l.run("orchorde stop"));
        System.out.println("F " + l.run("orchorde clear"));
        System.out.println("G " + l.run("orcday"));
        System.out.println("H " + l.run("summonprofessor"));
        System.out.println("I " + l.run("professor skill"));
        System.out.println("J " + l.run("professor visit"));
        System.out.println("K " + l.run("marchtest"));
        System.out.println("L " + l.run("orcwave"));
        System.out.println("M " + l.run("orcwave Dev"));
    }
}
