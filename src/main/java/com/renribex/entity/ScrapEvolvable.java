package com.renribex.entity;

/**
 * A mob that orc scrap can evolve. ProfessorScrapEvolveHandler checks canScrapEvolve before it
 * takes the scrap, then calls tryScrapEvolve, which reports whether the mob evolved.
 */
public interface ScrapEvolvable {
    boolean canScrapEvolve();

    boolean tryScrapEvolve();
}
