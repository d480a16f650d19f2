/*
 * A picked source block position with the tick it was chosen.
 */
package com.zallelin.core.model;

import net.minecraft.core.BlockPos;

public record SourceSelection(BlockPos pos,long tick){}
