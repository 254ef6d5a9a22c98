package com.renribex.compat;

/** J43: the optional mods (TACZ, Iron's Spellbooks, Spore, Curios) are absent here. */
class CompatJobsTest {
}
