// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState: a block entity as one frame saw it.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {}
