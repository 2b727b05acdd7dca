/*
 * Mod entry point: pre-initialization stores the logger, loads the configuration, registers the
 * network channel and event handlers, then runs the side's proxy hook. Config loading comes first,
 * since the registered right-click handler reads Config.clearItemId. SidedProxy injects
 * CommonProxy on dedicated servers.
 */
package com.zalrira.spinmeround;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.apache.logging.log4j.Logger;

@Mod(modid = SpinMeRound.MOD_ID, name = "Spin Me Round", version = "1.0", acceptedMinecraftVersions = "[1.12.2]")
public final class SpinMeRound {
	public static final String MOD_ID = "spinmeround";
	public static Logger logger;

	@SidedProxy(clientSide = "com.zalrira.spinmeround.client.ClientProxy", serverSide = "com.zalrira.spinmeround.CommonProxy")
	public static CommonProxy proxy;

	@Mod.EventHandler
	public void preInit(FMLPreInitializationEvent event) {
		logger = event.getModLog();
		Config.load(event.getSuggestedConfigurationFile());
		CrankRecords.init();
		proxy.preInit();
	}
}
