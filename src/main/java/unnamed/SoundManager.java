package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Manages all audio sounds.
 */
public final class SoundManager {

    private static Player ambientPlayer;
    
    private static Player plasmaPlayer;
    
    private static Player reservePlayer;
    
    private static Player gunshotPlayer;
    
    private static Player backupMusicPlayer;
    
    /**
     * The channel to play tones on, just with different sequences.
     */
    private static Player toneOnePlayer;
    
    private static Player toneTwoPlayer;
    
    private static Player toneThreePlayer;
    
    private static Player midiPlayer;
    
    /**
     * Channel volume for the manager to control each tone sequence.
     * Each channel has its own.
     */
    private static VolumeControl toneOneVolume;
    
    private static VolumeControl toneTwoVolume;
    
    private static VolumeControl toneThreeVolume;
    
    private static VolumeControl sfxVolume;
    
    private static VolumeControl musicVolume;
    
    /**
     * The stream which is referenced to the midi or wav files.
     */
    private static InputStream resourceStream;
    
    /**
     * Whether the device supports and thus will allow the running midi files.
     */
    private boolean midiDeviceSupported;
    
    /**
     * Whether it can load and play .midi files.
     */
    private boolean midiFileSupported;
    
    /**
     * Whether it can load and play .wav files.
     */
    private boolean wavFileSupported;
    
    /**
     * Whether it can play tone sequences.
     */
    private boolean toneSeqSupported;

    /**
     * Constructor for the sound manager.
     * Will check audio support of the system and attempt to load most of
     * the game's sound resources.
     */
    public SoundManager() {
        //Check if device supports wav & midi music
        detectProtocols();

        //Device tones and tone sequences are always turned off
        midiDeviceSupported = false;
        toneSeqSupported = false;
        
        //Play a sound to make sure
        if (midiDeviceSupported) {
            try {
                int duration = 1;
                int volume = 0;
                int tone = 60;
                Manager.playTone(tone, duration, volume);
            } catch (MediaException m) {
                PegasusMidlet.getInstance().setVolume(0);
                m.printStackTrace();
            }
        }
        
        //Open midi file for music
        if (midiFileSupported) {
            try {
                resourceStream = this.getClass().getResourceAsStream("/drone3.mid");
                midiPlayer = Manager.createPlayer(resourceStream, "audio/midi");
                midiPlayer.realize();
                midiPlayer.prefetch();
                midiPlayer.setLoopCount(-1);	
                //set the volume control to a variable, for we will want to
                //vary it based on the volume
                musicVolume = (VolumeControl)midiPlayer.getControl("VolumeControl");
            } catch (IOException e) {
                PegasusMidlet.getInstance().showError(""+e);
                PegasusMidlet.getInstance().showError("Failed loading music.");
                midiFileSupported = false;
            } catch (MediaException e) {
                PegasusMidlet.getInstance().showError(""+e);
                PegasusMidlet.getInstance().showError("Failed loading music.");
                midiFileSupported = false;
            } catch (IllegalStateException e) {
                PegasusMidlet.getInstance().showError(""+e);
                PegasusMidlet.getInstance().showError("Failed loading music.");
                midiFileSupported = false;
            } catch (SecurityException e) {
                PegasusMidlet.getInstance().showError(""+e);
                PegasusMidlet.getInstance().showError("Failed loading music.");
                midiFileSupported = false;
            }
        }
		
		//Load and set up sound effects
        loadSound(1);
        
        //Load and set up tone series
        if (toneSeqSupported) {
            try {
                toneOnePlayer = Manager.createPlayer("device://tone");
                toneOnePlayer.realize();
                ToneControl toneControl = (ToneControl)toneOnePlayer.getControl("ToneControl");
                toneOneVolume = (VolumeControl)toneOnePlayer.getControl("VolumeControl");
                byte[] tone1 = new byte[]{
                    ToneControl.VERSION,1,
                    ToneControl.TEMPO,30,
                    55,8
                };
                toneControl.setSequence(tone1);
            } catch(IOException ioe) {
            } catch(MediaException me) {
            }
            
            try {
                toneTwoPlayer = Manager.createPlayer("device://tone");
                toneTwoPlayer.realize();
                ToneControl toneControl = (ToneControl)toneTwoPlayer.getControl("ToneControl");
                toneTwoVolume = (VolumeControl)toneTwoPlayer.getControl("VolumeControl");
                byte[] tone2 = new byte[]{
                    ToneControl.VERSION,1,
                    ToneControl.TEMPO,30,
                    50,8
                };
                toneControl.setSequence(tone2);
            } catch(IOException ioe2) {
            } catch(MediaException me2) {
            }
            
            try {
                toneThreePlayer = Manager.createPlayer("device://tone");
                toneThreePlayer.realize();
                ToneControl toneControl = (ToneControl)toneThreePlayer.getControl("ToneControl");
                toneThreeVolume = (VolumeControl)toneThreePlayer.getControl("VolumeControl");
                byte[] tone3 = new byte[]{
                    ToneControl.VERSION,1,
                    ToneControl.TEMPO,30,
                    60,8
                };
                toneControl.setSequence(tone3);
            } catch(IOException ioe2) {
            } catch(MediaException me2) {
            }
        }
    }

    /**
     * Loads a sound resource.
     * @param soundRef which sound to load.
     */
    public final void loadSound(int soundRef) {
        String soundFile="";
        if (wavFileSupported) {
            switch (soundRef){
                case 1: // Plasma Torch sound - plasma_torch.wav
                    try {
                        //doing this for debugging purposes
                        soundFile="plasmaTorch";

                        resourceStream = this.getClass().getResourceAsStream("/plasma_torch.wav");

                        if (plasmaPlayer!=null) { 
                            if (plasmaPlayer.getState() != Player.CLOSED) {
                                plasmaPlayer.close();
                            }
                        }
                        plasmaPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");

                        plasmaPlayer.realize();
                        plasmaPlayer.prefetch();
                        sfxVolume = (VolumeControl)plasmaPlayer.getControl("VolumeControl");
                    } catch (IOException ioe) {
                        System.err.println("Failed loading " + soundFile + "(IOException)");
                        PegasusMidlet.getInstance().showError("Failed loading plasma_torch.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    } catch (MediaException m) {
                        System.err.println("Failed loading " + soundFile + "(MediaException)");
                        m.printStackTrace();
                        PegasusMidlet.getInstance().showError("Failed loading plasma_torch.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    }
                    break;
                case 2: //Gunshot sound effect
                    try {
                        soundFile="gun shot";

                        resourceStream = this.getClass().getResourceAsStream("/most_weapons.wav");

                        if (plasmaPlayer!=null) { 
                            if (plasmaPlayer.getState() != Player.CLOSED) {
                                plasmaPlayer.close();
                            }
                        }
                        plasmaPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");

                        plasmaPlayer.realize();
                        plasmaPlayer.prefetch();
                        sfxVolume = (VolumeControl)plasmaPlayer.getControl("VolumeControl");
                    } catch (IOException ioe) {
                        System.err.println("Failed loading " + soundFile + "(IOException)");
                        PegasusMidlet.getInstance().showError("Failed loading most_weapons.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    } catch (MediaException m) {
                        System.err.println("Failed loading " + soundFile + "(MediaException)");
                        m.printStackTrace();
                        PegasusMidlet.getInstance().showError("Failed loading most_weapons.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    }
                    break;
                case 3: //TPAW sound effect
                    try {
                        soundFile = "TPAW";

                        resourceStream = this.getClass().getResourceAsStream("/damage.wav");
        
                        if (plasmaPlayer != null) { 
                            if (plasmaPlayer.getState() != Player.CLOSED) {
                                plasmaPlayer.close();
                            }
                        }
                        plasmaPlayer = Manager.createPlayer(resourceStream, "audio/x-wav");
        
                        plasmaPlayer.realize();
                        plasmaPlayer.prefetch();
                        sfxVolume = (VolumeControl)plasmaPlayer.getControl("VolumeControl");
                    } catch (IOException ioe) {
                        System.err.println("Failed loading " + soundFile + "(IOException)");
                        PegasusMidlet.getInstance().showError("Failed loading TPAW.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    } catch (MediaException m) {
                        System.err.println("Failed loading " + soundFile + "(MediaException)");
                        m.printStackTrace();
                        PegasusMidlet.getInstance().showError("Failed loading TPAW.wav");
                        PegasusMidlet.getInstance().setVolume(0);
                    }
            }
        }
	}

    /**
     * Set the volume of the sounds.
     * @param volume integer percent used to adjust all in-game sound (0 to 100).
     */
    public final void setVolume(int volume) {
        //lower the music a little bit -- to be a proper background effect
        int oldVolume;
        if (midiFileSupported) {
            oldVolume = musicVolume.getLevel();
            musicVolume.setLevel(Math.max(0, volume - 10));
            //if the music is cut off, stop the player altogether
            if (volume <= 0) {
                stopMusic();
            }
            if (oldVolume == 0 && volume > 0) {
                startMusic();
            }
        }
        if (wavFileSupported) {
            sfxVolume.setLevel(volume);
        }
        if (toneSeqSupported) {
            toneOneVolume.setLevel(volume);
            toneTwoVolume.setLevel(volume);
            toneThreeVolume.setLevel(volume);
        }
    }

    public final void startMusic() {
        if (midiFileSupported) {
            try {
                midiPlayer.start();
            } catch (MediaException e) {
                PegasusMidlet.getInstance().showError("Failed to start music.");
            }
        }
    }
    
    public final void stopMusic() {
        if (midiFileSupported) {
            try {        
                midiPlayer.stop();
            } catch (MediaException e) {}
        }
    }
    
    /**
     * Play a sound.
     * @param soundRef the sound that you want to play.
     */
    public final void playSound(int soundRef) {
        if (wavFileSupported && PegasusMidlet.getInstance().isSoundOn()) {
            try {				
                if (plasmaPlayer.getState()==Player.STARTED) { 
                    plasmaPlayer.stop();
                    plasmaPlayer.setMediaTime(0);
                }
            } catch (MediaException m) {
                PegasusMidlet.getInstance().showError("playSound: MediaException: " + m);
                System.err.println(m);
                System.out.println("Failed to stop sounds.");
            } catch (Exception e) {
            }
            startSoundEffect(soundRef);
        }
    }
    
    /**
     * Starts the player of a loaded sound effect.
     * @param soundIndex this int refers to a sound or item.
     */
    private static void startSoundEffect(int soundIndex) { 
        switch (soundIndex) {
            case 1: // Start Plasma Torch Sound
                try {

                    plasmaPlayer.start();
    
                } catch (MediaException m) {
                    System.err.println(m);
                    System.out.println("Failed to play plasmaTorch sound.");
                } catch (NullPointerException n) {
                    PegasusMidlet.getInstance().setVolume(0);
                    PegasusMidlet.getInstance().showError("plasmaTorch NullPointerException: "+n);
                    System.err.println(n);
                    System.out.println("Failed to play plasmaTorch sound.");
                } catch (Exception e) {
                }
                break;
            case 2: // Start Gunshot sound effect
                try {

                    // loadSound(2) loads the gunshot into the sound effect player
                    plasmaPlayer.start();
    
                } catch(MediaException m) {
                    System.err.println(m);
                    System.out.println("Failed to play gunshot sound.");
                } catch (NullPointerException n) {
                    PegasusMidlet.getInstance().setVolume(0);
                    PegasusMidlet.getInstance().showError("Gunshot NullPointerException: "+n);
                    System.err.println(n);
                    System.out.println("Failed to play gunshot sound.");
                }
                break;
        }
    }
    
    /**
     * Play player's shot sound based on two types of sound support we offer.
     * This one is for the personal fire, not enemy fire.
     * See {@link SoundManager#playEnemyAttackTone()}.
     */
    public final void playShotTone() {
        if (midiDeviceSupported && PegasusMidlet.getInstance().isSoundOn()) {
        //Make a quick sound as well
            try {
                int volume = PegasusMidlet.getInstance().getVolume();
                int duration = 100;
                int tone = 55;
                Manager.playTone(tone,duration,volume);
            } catch (Exception e) {
                System.out.println("Failed to play destructive sound!");
                System.err.println("Error: " + e);
            }
        } else if (toneSeqSupported && PegasusMidlet.getInstance().isSoundOn()) {
            try {
                if (toneOnePlayer.getState() == Player.STARTED) {
                    toneOnePlayer.stop();
                }
                toneOnePlayer.setMediaTime(0);
                toneOnePlayer.start();
            } catch(MediaException me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * Play enemy attack sound based on two types of sound support we offer.
     * This one is for the enemy fire, not player's own fire.
     * See {@link SoundManager#playShotTone()}.
     */
    public final void playEnemyAttackTone() {
        if (midiDeviceSupported && PegasusMidlet.getInstance().isSoundOn()) {
        //Make a quick sound as well
            try {
                int volume = PegasusMidlet.getInstance().getVolume();
                int duration = 100;
                int tone = 50;
                Manager.playTone(tone,duration,volume);
            } catch (Exception e) {
                System.out.println("Failed to play enemy attack sound!");
                System.err.println("Error: " + e);
            }
        } else if (toneSeqSupported && PegasusMidlet.getInstance().isSoundOn()) {
            try {
                if (toneTwoPlayer.getState() == Player.STARTED) {
                    toneTwoPlayer.stop();
                }
                toneTwoPlayer.setMediaTime(0);
                toneTwoPlayer.start();
            } catch(MediaException me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * Close each of the players to free up memory when the project is done with all sounds.
     */
    public static void releasePlayers(){
        if (ambientPlayer != null)
            ambientPlayer.close();
        if (plasmaPlayer != null)
            plasmaPlayer.close();
        if (reservePlayer != null)
            reservePlayer.close();
        if (gunshotPlayer != null)
            gunshotPlayer.close();
        if (backupMusicPlayer != null)
            backupMusicPlayer.close();
        if (toneOnePlayer != null)
            toneOnePlayer.close();
        if (toneTwoPlayer != null)
            toneTwoPlayer.close();
        if (toneThreePlayer != null)
            toneThreePlayer.close();
        if (midiPlayer != null) 
            midiPlayer.close();	
    }
	
    /**
     * Checks and sets true or false for sound device support.
     */
    private void detectProtocols() { 
        String[] protocols = new String[0];
        try { 
            protocols = Manager.getSupportedProtocols("audio/x-wav");
            for (int i = 0; i < protocols.length; i++) { 
                if (protocols[i].equals("file")) { 
                    wavFileSupported = true;
                    System.out.println("wav files supported");
                    break;
                }
            }
        } catch (Exception e) { 
            System.err.println("error: getSupportedProtocols(wav)");
        }
                // END WAV support
        try { 
            protocols = Manager.getSupportedProtocols("audio/midi");
            for (int i = 0; i < protocols.length; i++) { 
                if (protocols[i].equals("device")) {				
                    midiDeviceSupported = true; 
                    System.out.println("midi device supported");
                }
                if (protocols[i].equals("file")) { 
                    midiFileSupported = true;
                    System.out.println("midi file supported");
                }
            }
        } catch (Exception e) { 
            System.err.println("error: getSupportedProtocols(midi)");
        }
        try { 
            protocols = Manager.getSupportedProtocols("audio/x-tone-seq");
            for (int i = 0; i < protocols.length; i++) { 
                if (protocols[i].equals("device")) {				
                    toneSeqSupported = true; 
                    System.out.println("tone-seq device supported");
                    break;
                }
            }
        } catch (Exception e) { 
            System.err.println("error: getSupportedProtocols(midi)");
        }
    }
}
